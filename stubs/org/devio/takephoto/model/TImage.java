// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 model.TImage，只含应用调用的成员
package org.devio.takephoto.model;

/**
 * 一张图片：原图路径与压缩后的路径
 */
public class TImage {
    public enum FromType {
        CAMERA, OTHER
    }

    private final String originalPath;
    private final FromType fromType;
    /**
     * The library's TImage also carries cropped and compressed flags.
     */
    private String compressPath;

    private TImage(String path, FromType fromType) {
        this.originalPath = path;
        this.fromType = fromType;
    }

    public static TImage of(String path, FromType fromType) {
        return new TImage(path, fromType);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
