package unnamed;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The map QUpMap shows in China. It would draw the Tencent map, but no Tencent map SDK can be had
 * here, so this is a plain fragment that shows no map: it reports itself loaded once its (empty)
 * view exists, adds no markers or lines (null is returned), and only remembers the camera target
 * it was last sent.
 */
public class ChinaMapFragment extends Fragment implements MapInterface {
    private QUpMap.MapListener listener;
    private LatLng target;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        return null;
    }

    @Override
    public Object addPolyline(PolylineOptions options) {
        return null;
    }

    @Override
    public void newLatLngBounds(LatLngBounds latLngBounds) {
        target = latLngBounds.getCenter();
    }

    @Override
    public void newLatLngZoom(LatLng latLng, boolean animate) {
        target = latLng;
    }

    @Override
    public void setFocus(Point focus) {
    }

    @Override
    public void setGestureEnable(boolean enable) {
    }

    @Override
    public void setMyLocationEnabled(boolean enable) {
    }

    @Override
    public void setOnMarkerClick(Function1<Object, Unit> listener) {
    }

    @Override
    public void setOnMarkerClickListener() {
    }

    @Override
    public void setRotateGesturesEnabled(boolean enable) {
    }

    @Override
    public LatLng target() {
        return target;
    }
}
