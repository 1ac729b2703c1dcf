/*
 * Stand-in for play-services-maps' OnMapReadyCallback: play-services-maps 16 is not served here, and the real map is drawn by the Google Play services
 * app, which these machines lack. The stand-in map keeps markers, polylines and the camera and
 * draws them as plain shapes on a View.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
