/*
 * Stand-in for play-services-maps' CameraPosition: play-services-maps 16 is not served here, and the real map is drawn by the Google Play services
 * app, which these machines lack. The stand-in map keeps markers, polylines and the camera and
 * draws them as plain shapes on a View.
 */
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: target, zoom level (0 = whole world in 256 dp), tilt and bearing.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
