// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 uitl.TUtils，只含应用调用的成员
package org.devio.takephoto.uitl;

import com.darsh.multipleimageselect.models.Image;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;

public class TUtils {

    public static ArrayList<TImage> getTImagesWithImages(ArrayList<Image> images, TImage.FromType fromType) {
        ArrayList<TImage> tImages = new ArrayList<>();
        for (Image image : images) {
            tImages.add(TImage.of(image.path, fromType));
        }
        return tImages;
    }
}
