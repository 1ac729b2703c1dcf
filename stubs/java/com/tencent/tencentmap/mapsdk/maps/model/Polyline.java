/*
 * Stand-in for the China map SDK's Polyline (com.tencent.tencentmap.mapsdk.maps.model), which can't be
 * had here: no registry serves it. No China map is drawn; this plain model class only keeps its state.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through points; remove() takes it off the map.
 */
public final class Polyline {
    private final List<LatLng> points;
    private boolean removed;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
