// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 model.TakePhotoOptions，只含应用调用的成员
package org.devio.takephoto.model;

/**
 * 选图选项
 */
public class TakePhotoOptions {
    private boolean withOwnGallery;

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            options.withOwnGallery = withOwnGallery;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
