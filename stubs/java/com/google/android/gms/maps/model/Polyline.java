/*
 * Stand-in for play-services-maps' Polyline: play-services-maps 16 is not served here, and the real map is drawn by the Google Play services
 * app, which these machines lack. The stand-in map keeps markers, polylines and the camera and
 * draws them as plain shapes on a View.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the stand-in map; remove() takes it off.
 */
public final class Polyline {
    private final Runnable onChange;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean removed;

    /**
     * Made by GoogleMap.addPolyline; onChange redraws the map.
     */
    public Polyline(PolylineOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    /**
     * Not in the real Polyline; the stand-in map drops removed lines with it.
     */
    public boolean isRemoved() {
        return removed;
    }
}
