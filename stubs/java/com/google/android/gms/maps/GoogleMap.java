/*
 * Stand-in for play-services-maps' GoogleMap. play-services-maps 16 is not served here, and the
 * real map is drawn by the Google Play services app, which these machines lack. This one keeps
 * markers, polylines and the camera (Web Mercator, 256 dp world at zoom 0, as the real map) and
 * has MapCanvas draw them as plain shapes on a grey background, with no tiles. animateCamera moves
 * at once.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    private static final double MAX_LATITUDE = 85.0511287798;

    public interface OnMarkerClickListener {
        /**
         * Returns true to consume the click; false lets the map centre on the marker and show its
         * info window.
         */
        boolean onMarkerClick(Marker marker);
    }

    private final Context context;
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw = this::invalidate;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private MapCanvas view;

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, redraw);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(this);
        invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Like the real map, turning the layer on needs a location permission. The dot is drawn at the
     * last fix Android's LocationManager holds.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The camera target is drawn at the centre of the view less this padding (pixels).
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        invalidate();
    }

    // ---- used by MapCanvas, CameraUpdateFactory and SupportMapFragment ----

    void attach(MapCanvas view) {
        this.view = view;
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    List<Marker> getMarkers() {
        List<Marker> live = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isRemoved()) {
                markers.remove(marker);
            } else {
                live.add(marker);
            }
        }
        return live;
    }

    List<Polyline> getPolylines() {
        List<Polyline> live = new ArrayList<>();
        for (Polyline polyline : polylines) {
            if (polyline.isRemoved()) {
                polylines.remove(polyline);
            } else {
                live.add(polyline);
            }
        }
        return live;
    }

    int getViewWidth() {
        return view != null ? view.getWidth() : 0;
    }

    int getViewHeight() {
        return view != null ? view.getHeight() : 0;
    }

    int getPaddedWidth() {
        return getViewWidth() - paddingLeft - paddingRight;
    }

    int getPaddedHeight() {
        return getViewHeight() - paddingTop - paddingBottom;
    }

    /**
     * Pixels the whole world spans at zoom 0: 256 dp.
     */
    double getWorldSizeAtZoomZero() {
        return 256.0 * context.getResources().getDisplayMetrics().density;
    }

    private double scale() {
        return getWorldSizeAtZoomZero() * Math.pow(2, camera.zoom);
    }

    private float centerX() {
        return paddingLeft + getPaddedWidth() / 2f;
    }

    private float centerY() {
        return paddingTop + getPaddedHeight() / 2f;
    }

    PointF toScreen(LatLng point) {
        double dx = worldX(point.longitude) - worldX(camera.target.longitude);
        // The shorter way round the globe.
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = worldY(point.latitude) - worldY(camera.target.latitude);
        return new PointF((float) (centerX() + dx * scale()), (float) (centerY() + dy * scale()));
    }

    LatLng fromScreen(float x, float y) {
        double wx = worldX(camera.target.longitude) + (x - centerX()) / scale();
        double wy = worldY(camera.target.latitude) + (y - centerY()) / scale();
        wy = Math.max(0, Math.min(1, wy));
        return new LatLng(latitudeOf(wy), longitudeOf(wx));
    }

    /**
     * Drag by (dx, dy) pixels: the point that many pixels from the centre becomes the target.
     */
    void panBy(float dx, float dy) {
        camera = new CameraPosition(fromScreen(centerX() + dx, centerY() + dy), camera.zoom, camera.tilt, camera.bearing);
        invalidate();
    }

    void zoomBy(float factor) {
        float zoom = clampZoom((float) (camera.zoom + Math.log(factor) / Math.log(2)));
        camera = new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
        invalidate();
    }

    /**
     * A tap on a marker goes to the listener; unless it consumes it, the map centres on the marker
     * and shows its info window.
     */
    void onTap(float x, float y) {
        List<Marker> live = getMarkers();
        for (int i = live.size() - 1; i >= 0; i--) {
            Marker marker = live.get(i);
            if (view != null && view.markerBounds(marker).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
    }

    private void invalidate() {
        MapCanvas current = view;
        if (current != null) {
            current.postInvalidate();
        }
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * Web Mercator x in [0, 1): 0 at 180 W.
     */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /**
     * Web Mercator y in [0, 1]: 0 at the top (85.05 N).
     */
    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
