// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 compress.CompressImage，只含应用调用的成员
package org.devio.takephoto.compress;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;

public interface CompressImage {
    void compress();

    /**
     * 压缩结果，在主线程回调
     */
    interface CompressListener {
        void onCompressSuccess(ArrayList<TImage> images);

        void onCompressFailed(ArrayList<TImage> images, String msg);
    }
}
