/*
 * Stand-in for the China map SDK's BitmapDescriptor (com.tencent.tencentmap.mapsdk.maps.model), which can't be
 * had here: no registry serves it. No China map is drawn; this plain model class only keeps its state.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
