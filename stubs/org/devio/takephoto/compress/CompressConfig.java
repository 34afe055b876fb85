// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 compress.CompressConfig，只含应用调用的成员
package org.devio.takephoto.compress;

import java.io.Serializable;

/**
 * 压缩参数：最大体积（字节）、长边最大像素、是否保留原图
 */
public class CompressConfig implements Serializable {
    /**
     * Each setting starts at zero or false in this stub, unlike the library's CompressConfig,
     * which defaults to a 100 KB maximum size, a 1200-pixel long side and keeping the original
     * image.
     */
    private int maxSize;
    private int maxPixel;
    private boolean enableReserveRaw;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isEnableReserveRaw() {
        return enableReserveRaw;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean enableReserveRaw) {
            config.enableReserveRaw = enableReserveRaw;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
