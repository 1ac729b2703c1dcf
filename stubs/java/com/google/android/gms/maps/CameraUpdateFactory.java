/*
 * Stand-in for play-services-maps' CameraUpdateFactory: play-services-maps 16 is not served here, and the real map is drawn by the Google Play services
 * app, which these machines lack. The stand-in map keeps markers, polylines and the camera and
 * draws them as plain shapes on a View.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(latLng, GoogleMap.clampZoom(zoom), current.tilt, current.bearing);
        });
    }

    /**
     * Keeps the zoom; the stand-in map uses it when a tapped marker is centred.
     */
    static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
        });
    }

    /**
     * The largest zoom at which the bounds fit inside the map less its padding and the given
     * padding (pixels on each side), centred on the bounds. As on the real map, it throws
     * IllegalStateException while the map view has not been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            if (map.getViewWidth() == 0 || map.getViewHeight() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            double west = GoogleMap.worldX(bounds.southwest.longitude);
            double east = GoogleMap.worldX(bounds.northeast.longitude);
            double spanX = east - west;
            if (spanX < 0) {
                spanX += 1.0;
            }
            double top = GoogleMap.worldY(bounds.northeast.latitude);
            double bottom = GoogleMap.worldY(bounds.southwest.latitude);
            double spanY = bottom - top;
            double availableWidth = Math.max(1, map.getPaddedWidth() - 2 * padding);
            double availableHeight = Math.max(1, map.getPaddedHeight() - 2 * padding);
            double worldSize = map.getWorldSizeAtZoomZero();
            double zoomX = spanX > 0 ? log2(availableWidth / (spanX * worldSize)) : GoogleMap.MAX_ZOOM;
            double zoomY = spanY > 0 ? log2(availableHeight / (spanY * worldSize)) : GoogleMap.MAX_ZOOM;
            float zoom = GoogleMap.clampZoom((float) Math.min(zoomX, zoomY));
            LatLng target = new LatLng(GoogleMap.latitudeOf((top + bottom) / 2),
                    GoogleMap.longitudeOf(west + spanX / 2));
            return new CameraPosition(target, zoom, 0, 0);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
