/*
 * Adapts a Google Maps support fragment to MapInterface: onCreate asks for the map asynchronously,
 * onMapReady stores it and tells the listener, and every other call works on that stored map. A
 * listener set after the map is ready never hears onMapLoaded, because setListener only stores it.
 * Marker taps reach the function given to setOnMarkerClick only after setOnMarkerClickListener has
 * run on a ready map.
 */
package unnamed;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The Google map behind QUpMap. Until the map is ready, markers and polylines are not added (null
 * is returned) and camera calls do nothing; the listener's onMapLoaded says when it is ready.
 */
public class GoogleMapFragment extends SupportMapFragment implements MapInterface, OnMapReadyCallback {
    /**
     * Street level, used for every newLatLngZoom.
     */
    private static final float DEFAULT_ZOOM = 16f;
    /**
     * Space kept around fitted bounds, in dp.
     */
    private static final int BOUNDS_PADDING_DP = 48;

    private GoogleMap googleMap;
    private QUpMap.MapListener listener;
    private Function1<Object, Unit> onMarkerClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map arrives later through onMapReady, so googleMap stays null until then.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // With no listener yet, the ready signal is dropped and not replayed.
        if (listener != null) {
            listener.onMapLoaded();
        }
    }

    @Override
    public void setListener(QUpMap.MapListener listener) {
        this.listener = listener;
    }

    @Override
    public Object addMarker(MapMarker<?> marker) {
        if (googleMap == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(marker.getLat(), marker.getLon()))
                .anchor(marker.getU(), marker.getV())
                .alpha(marker.getAlpha())
                .title(marker.getTitle())
                .snippet(marker.getSnippet());
        // A bitmap icon wins over a resource id; with neither, the map draws its default marker.
        if (marker.getIcon() != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(marker.getIcon()));
        } else if (marker.getResId() != 0) {
            options.icon(BitmapDescriptorFactory.fromResource(marker.getResId()));
        }
        // The returned Google Marker is what MapMarker.setMarker keeps, so later MapMarker setters
        // change this marker on the map.
        return googleMap.addMarker(options);
    }

    @Override
    public Object addPolyline(PolylineOptions options) {
        return googleMap != null ? googleMap.addPolyline(options) : null;
    }

    @Override
    public void newLatLngBounds(LatLngBounds latLngBounds) {
        if (googleMap == null) {
            return;
        }
        // Converts dp to pixels; at density 2.0, 48 dp becomes 96 px on each side.
        int padding = Math.round(BOUNDS_PADDING_DP * getResources().getDisplayMetrics().density);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
    }

    @Override
    public void newLatLngZoom(LatLng latLng, boolean animate) {
        if (googleMap == null) {
            return;
        }
        // The zoom is always reset to street level, whatever the current zoom is.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM);
        if (animate) {
            googleMap.animateCamera(update);
        } else {
            googleMap.moveCamera(update);
        }
    }

    /**
     * Pads the map so that the centre of what is left, where the camera target is drawn, falls on
     * the focus point.
     */
    @Override
    public void setFocus(Point focus) {
        View view = getView();
        if (googleMap == null || view == null) {
            return;
        }
        // Example: in a 1080x1920 view with focus (540, 1400), dx is 0 and dy is 880, so only the
        // top gets 880 px of padding. The rest of the view then runs from 880 to 1920, and its
        // centre is 1400. A focus left of or above the centre gives a negative value, which pads
        // the right or bottom instead.
        int dx = 2 * focus.x - view.getWidth();
        int dy = 2 * focus.y - view.getHeight();
        googleMap.setPadding(Math.max(dx, 0), Math.max(dy, 0), Math.max(-dx, 0), Math.max(-dy, 0));
    }

    @Override
    public void setGestureEnable(boolean enable) {
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(enable);
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enable) {
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(enable);
        }
    }

    @Override
    public void setOnMarkerClick(Function1<Object, Unit> listener) {
        onMarkerClick = listener;
    }

    @Override
    public void setOnMarkerClickListener() {
        if (googleMap != null) {
            // Returning true consumes the tap, so the map's default response to a tap does not
            // run.
            googleMap.setOnMarkerClickListener(marker -> {
                // The function is read at tap time, so setOnMarkerClick may be called before or
                // after this listener is installed.
                if (onMarkerClick != null) {
                    onMarkerClick.invoke(marker);
                }
                return true;
            });
        }
    }

    @Override
    public void setRotateGesturesEnabled(boolean enable) {
        if (googleMap != null) {
            googleMap.getUiSettings().setRotateGesturesEnabled(enable);
        }
    }

    @Override
    public LatLng target() {
        // Returns null until onMapReady has stored the map.
        return googleMap != null ? googleMap.getCameraPosition().target : null;
    }
}
