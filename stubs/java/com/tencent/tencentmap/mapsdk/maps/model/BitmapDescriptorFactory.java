/*
 * Stand-in for the China map SDK's BitmapDescriptorFactory (com.tencent.tencentmap.mapsdk.maps.model), which can't be
 * had here: no registry serves it. No China map is drawn; this plain model class only keeps its state.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(image);
    }
}
