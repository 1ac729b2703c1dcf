package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A route from the map server (MapApiClient.direction), read by Gson from
 * {"distance": metres, "duration": seconds, "overview_polyline": "encoded polyline",
 * "bounds": {"northeast": {"lat", "lng"}, "southwest": {"lat", "lng"}}}. A distance-only request
 * gets no polyline and no bounds.
 */
public class DirectionResponse extends ApiResponse {
    private double distance;
    private long duration;
    private String overview_polyline;
    private Bounds bounds;

    /**
     * Metres along the route.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Seconds of driving.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * The whole route in Google's encoded polyline format; decode with PolylineUtils.
     */
    public String getOverview_polyline() {
        return overview_polyline;
    }

    /**
     * The box around the route, or null when the reply has none.
     */
    public LatLngBounds getBounds() {
        if (bounds == null || bounds.northeast == null || bounds.southwest == null) {
            return null;
        }
        return new LatLngBounds(new LatLng(bounds.southwest.lat, bounds.southwest.lng),
                new LatLng(bounds.northeast.lat, bounds.northeast.lng));
    }

    private static class Bounds {
        private Point northeast;
        private Point southwest;
    }

    private static class Point {
        private double lat;
        private double lng;
    }
}
