// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 model.TResult，只含应用调用的成员
package org.devio.takephoto.model;

import java.util.ArrayList;

/**
 * 选图结果
 */
public class TResult {
    private final ArrayList<TImage> images;

    private TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public static TResult of(ArrayList<TImage> images) {
        return new TResult(images);
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    /**
     * 第一张
     */
    public TImage getImage() {
        // An empty list throws here; the library returns null.
        return images.get(0);
    }
}
