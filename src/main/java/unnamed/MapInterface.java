package unnamed;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * What QUpMap asks of the map fragment it hosts (GoogleMapFragment or ChinaMapFragment). Markers
 * and polylines come back as the provider's own objects, or null while the map is not ready.
 */
public interface MapInterface {
    Object addMarker(MapMarker<?> marker);

    Object addPolyline(PolylineOptions options);

    /**
     * Fits the camera to the bounds; throws IllegalStateException while the map has no size.
     */
    void newLatLngBounds(LatLngBounds latLngBounds);

    void newLatLngZoom(LatLng latLng, boolean animate);

    /**
     * Makes the given point of the map view (pixels) the place where the camera target is drawn.
     */
    void setFocus(Point focus);

    void setGestureEnable(boolean enable);

    /**
     * onMapLoaded is called once the map can take markers.
     */
    void setListener(QUpMap.MapListener listener);

    void setMyLocationEnabled(boolean enable);

    /**
     * Called with the provider's marker when one is tapped, once setOnMarkerClickListener has run.
     */
    void setOnMarkerClick(Function1<Object, Unit> listener);

    /**
     * Takes over marker taps: they go to the setOnMarkerClick function and no longer move the
     * camera.
     */
    void setOnMarkerClickListener();

    void setRotateGesturesEnabled(boolean enable);

    /**
     * The camera target, or null while the map is not ready.
     */
    LatLng target();
}
