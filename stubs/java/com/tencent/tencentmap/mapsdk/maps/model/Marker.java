/*
 * Stand-in for the China map SDK's Marker (com.tencent.tencentmap.mapsdk.maps.model), which can't be
 * had here: no registry serves it. No China map is drawn; this plain model class only keeps its state.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * A marker: its position, rotation and icon. position and rotation have bean accessors, so
 * ObjectAnimator can animate them by name.
 */
public final class Marker {
    private LatLng position;
    private float rotation;
    private BitmapDescriptor icon;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
