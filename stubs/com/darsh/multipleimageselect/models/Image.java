// 替身：multipleimageselect（TakePhoto 4.1.0 带来的 com.darsh.multipleimageselect）的 models.Image，只含应用调用的成员
package com.darsh.multipleimageselect.models;

/**
 * 相册里的一张图片
 */
public class Image {
    public String path;
    public boolean isSelected;

    public Image(String path) {
        this.path = path;
    }
}
