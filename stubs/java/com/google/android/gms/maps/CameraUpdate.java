/*
 * Stand-in for play-services-maps' CameraUpdate: play-services-maps 16 is not served here, and the real map is drawn by the Google Play services
 * app, which these machines lack. The stand-in map keeps markers, polylines and the camera and
 * draws them as plain shapes on a View.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move made by CameraUpdateFactory, worked out against the map when it is applied.
 */
public final class CameraUpdate {
    interface Move {
        CameraPosition apply(GoogleMap map);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(GoogleMap map) {
        return move.apply(map);
    }
}
