/*
 * Hosts a map fragment inside a FrameLayout and forwards map calls to it. initialize picks a
 * ChinaMapFragment or GoogleMapFragment, then attachMap stores the map, the FragmentManager and
 * the listener, and commits a transaction that places the map in this view's own id. The host must
 * call onPause and onResume: they switch the state field so commits are deferred while paused and
 * retried on resume through pendingAttach. Every other public method delegates to the current
 * MapInterface and does nothing, or returns null, until a map is stored.
 */
package com.mivitra.mapprovider.map;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import unnamed.AngleUtils;
import unnamed.ChinaMapFragment;
import unnamed.ConfigManager;
import kotlin.jvm.functions.Function1;
import unnamed.GoogleMapFragment;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MapInterface;
import unnamed.MapMarker;
import unnamed.R;
import kotlin.Unit;

public final class QUpMap extends FrameLayout {
    /**
     * Set to true in attachMap before the commit and cleared only after the commit succeeds;
     * onResume uses it to retry a deferred or failed attach.
     */
    private boolean pendingAttach;
    /**
     * Result of AngleUtils.contains for the start location; false when initialize got no start
     * location, and null before initialize.
     */
    private Boolean inChina;
    private FragmentManager fragmentManager;
    private MapInterface mapInterface;
    private MapListener listener;
    /**
     * 2 while resumed and 1 while paused. Only the value 1 blocks fragment commits in attachMap,
     * and starting at 2 lets a new view attach at once.
     */
    private int state = 2;
    public static final Companion Companion = new Companion();

    public QUpMap(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.inflateLayout();
    }

    /**
     * Unlike the one-argument constructor, this one and the three-argument one reject a null
     * attrs.
     */
    public QUpMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.inflateLayout();
    }

    public QUpMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.inflateLayout();
    }

    public final void onPause() {
        this.state = 1;
    }

    /**
     * Retries with the map and manager saved by the last attachMap. A failed commit is swallowed
     * inside attachMap and leaves pendingAttach set for the next resume; any other exception is
     * printed.
     */
    public final void onResume() {
        this.state = 2;
        if (this.pendingAttach) {
            MapInterface currentMap = this.mapInterface;
            FragmentManager currentManager = this.fragmentManager;

            try {
                this.attachMap(currentManager, currentMap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void inflateLayout() {
        // Passing this as root attaches the inflated views directly to this FrameLayout.
        LayoutInflater.from(this.getContext()).inflate(R.layout.qup_map_view, (ViewGroup) this);
    }

    public final void initialize(FragmentManager fragmentManager, boolean preferChinaMap, LatLng startLocation, MapListener listener) {
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Defaults to false so the map choice below never reads null when startLocation is
        // missing.
        this.inChina = false;
        this.listener = listener;
        if (startLocation != null) {
            Context context = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            this.inChina = AngleUtils.contains(context, startLocation);
            ConfigManager.Companion configCompanion = ConfigManager.Companion;
            Context viewContext = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(viewContext, "context");
            ConfigManager configManager = configCompanion.getInstance(viewContext);
            Boolean inChinaValue = this.inChina;
            if (inChinaValue == null) {
                Intrinsics.throwNpe();
            }

            // Also records the computed flag in the ConfigManager instance for this context.
            configManager.setInChina(inChinaValue);
        }

        MapInterface chinaMapFragment;
        // ChinaMapFragment is chosen only when preferChinaMap and inChina are both true. For
        // example, preferChinaMap true with a null startLocation leaves inChina false and falls
        // through to GoogleMapFragment.
        if (preferChinaMap) {
            Boolean inChinaFlag = this.inChina;
            if (inChinaFlag == null) {
                Intrinsics.throwNpe();
            }

            if (inChinaFlag) {
                chinaMapFragment = (MapInterface) (new ChinaMapFragment());
                this.attachMap(fragmentManager, chinaMapFragment);
                return;
            }
        }

        chinaMapFragment = (MapInterface) (new GoogleMapFragment());
        this.attachMap(fragmentManager, chinaMapFragment);
    }

    private void attachMap(FragmentManager fragmentManager, MapInterface mapInterface) {
        // Both must be non-null; onResume retries with the fields saved here.
        if (mapInterface == null || fragmentManager == null) {
            throw new IllegalArgumentException("Either mapInterface or fragmentManager is null");
        }
        this.mapInterface = mapInterface;
        this.fragmentManager = fragmentManager;
        // The map gets the listener only if initialize stored one before this call, and it gets it
        // before the fragment is committed.
        if (this.listener != null) {
            MapInterface currentMap = this.mapInterface;
            if (currentMap != null) {
                MapListener currentListener = this.listener;
                if (currentListener == null) {
                    Intrinsics.throwNpe();
                }

                currentMap.setListener(currentListener);
            }
        }

        // Stays pending until the fragment transaction succeeds while resumed
        this.pendingAttach = true;
        if (this.state != 1) {
            try {
                // Replaces any fragment in the container whose id is this view's id, so the view
                // needs an id, and the MapInterface must be a Fragment for the cast.
                // commitAllowingStateLoss lets the commit go through even after the host has saved
                // its state.
                fragmentManager.beginTransaction().replace(this.getId(), (Fragment) this.mapInterface).commitAllowingStateLoss();
                this.pendingAttach = false;
            } catch (Throwable ignored) {
            }
        }
    }

    public final void setFocus(Point focus) {
        Intrinsics.checkParameterIsNotNull(focus, "focus");
        MapInterface map = this.mapInterface;
        if (map != null) {
            map.setFocus(focus);
        }

    }

    public final void setGestureEnable(boolean flag) {
        MapInterface map = this.mapInterface;
        if (map != null) {
            map.setGestureEnable(flag);
        }

    }

    /**
     * Returns null until a map has been stored; addMarker and addPolyline behave the same way.
     */
    public final LatLng target() {
        MapInterface map = this.mapInterface;
        return map != null ? map.target() : null;
    }

    public final void newLatLngZoom(LatLng latLng, boolean animate) {
        Intrinsics.checkParameterIsNotNull(latLng, "latLng");
        MapInterface map = this.mapInterface;
        if (map != null) {
            map.newLatLngZoom(latLng, animate);
        }

    }

    public final void newLatLngBounds(LatLngBounds latLngBounds) {
        Intrinsics.checkParameterIsNotNull(latLngBounds, "latLngBounds");
        MapInterface map = this.mapInterface;
        if (map != null) {
            map.newLatLngBounds(latLngBounds);
        }

    }

    public final Object addMarker(MapMarker<?> marker) {
        Intrinsics.checkParameterIsNotNull(marker, "marker");
        MapInterface map = this.mapInterface;
        return map != null ? map.addMarker(marker) : null;
    }

    public final void setMyLocationEnabled(boolean flag) {
        MapInterface map = this.mapInterface;
        if (map != null) {
            map.setMyLocationEnabled(flag);
        }

    }

    public final void setOnMarkerClickListener() {
        MapInterface map = this.mapInterface;
        if (map != null) {
            map.setOnMarkerClickListener();
        }

    }

    public final void setOnMarkerClick(Function1<Object, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        MapInterface map = this.mapInterface;
        if (map != null) {
            map.setOnMarkerClick(listener);
        }

    }

    public final void setRotateGesturesEnabled(boolean flag) {
        MapInterface map = this.mapInterface;
        if (map != null) {
            map.setRotateGesturesEnabled(flag);
        }

    }

    public final Object addPolyline(PolylineOptions rectOptions) {
        Intrinsics.checkParameterIsNotNull(rectOptions, "rectOptions");
        MapInterface map = this.mapInterface;
        return map != null ? map.addPolyline(rectOptions) : null;
    }

    public abstract static class MapListenerBase {
    }

    /**
     * Every callback has an empty default body, so a subclass overrides only the events it needs.
     */
    public static class MapListener extends MapListenerBase {
        public void onMapLoaded() {

        }

        public void onEnableClick(boolean flag) {

        }

        public void onRequest() {

        }

        public void zoom() {

        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
