/*
 * Stand-in for play-services-maps' BitmapDescriptorFactory: play-services-maps 16 is not served here, and the real map is drawn by the Google Play services
 * app, which these machines lack. The stand-in map keeps markers, polylines and the camera and
 * draws them as plain shapes on a View.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
