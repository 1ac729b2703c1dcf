/*
 * Stand-in for play-services-maps' Marker: play-services-maps 16 is not served here, and the real map is drawn by the Google Play services
 * app, which these machines lack. The stand-in map keeps markers, polylines and the camera and
 * draws them as plain shapes on a View.
 */
package com.google.android.gms.maps.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A marker on the stand-in map. Every change asks the map to redraw; remove() takes it off.
 * position and rotation have bean accessors, so ObjectAnimator can animate them by name.
 */
public final class Marker {
    private static final AtomicLong INFO_WINDOW_ORDER = new AtomicLong();

    private final Runnable onChange;
    private LatLng position;
    private final float anchorU;
    private final float anchorV;
    private float alpha;
    private float rotation;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private long infoWindowOrder;
    private boolean removed;

    /**
     * Made by GoogleMap.addMarker; onChange redraws the map.
     */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.position = options.getPosition();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.alpha = options.getAlpha();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        onChange.run();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChange.run();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        onChange.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        onChange.run();
    }

    /**
     * As on the real map, only the marker whose window was shown last keeps it open, and a marker
     * with no title shows none.
     */
    public void showInfoWindow() {
        infoWindowOrder = INFO_WINDOW_ORDER.incrementAndGet();
        onChange.run();
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    // The accessors below are not in the real Marker; the stand-in map draws with them.

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    /**
     * 0 while the window was never shown; a larger number means shown later.
     */
    public long getInfoWindowOrder() {
        return infoWindowOrder;
    }

    public boolean isRemoved() {
        return removed;
    }
}
