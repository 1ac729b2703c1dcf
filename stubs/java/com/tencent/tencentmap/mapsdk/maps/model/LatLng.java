/*
 * Stand-in for the China map SDK's LatLng (com.tencent.tencentmap.mapsdk.maps.model), which can't be
 * had here: no registry serves it. No China map is drawn; this plain model class only keeps its state.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * A point in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
