/*
 * Stand-in for cropiwa's CropIwaSaveConfig (com.steelkiwi:cropiwa is not served here). Where and
 * how CropIwaView.crop writes the cropped image.
 */
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int quality = 90;
    private int width;
    private int height;
    private final Uri dstUri;

    public CropIwaSaveConfig(Uri dstUri) {
        this.dstUri = dstUri;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * 0 keeps the cropped region's own size.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Uri getDstUri() {
        return dstUri;
    }

    public static class Builder {
        private final CropIwaSaveConfig config;

        public Builder(Uri dstPath) {
            config = new CropIwaSaveConfig(dstPath);
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            config.compressFormat = format;
            return this;
        }

        public Builder setQuality(int quality) {
            config.quality = quality;
            return this;
        }

        public Builder setSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public CropIwaSaveConfig build() {
            return config;
        }
    }
}
