// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 model.CropOptions（含应用所用改版的 setCropType），只含应用调用的成员
package org.devio.takephoto.model;

import java.io.Serializable;

/**
 * 裁剪参数：裁剪比例 aspectX:aspectY（不设时按输出尺寸的比例），输出尺寸 outputX × outputY
 */
public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    private int cropType;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public Builder setCropType(int cropType) {
            options.cropType = cropType;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
