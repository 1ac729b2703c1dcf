package unnamed;

import com.google.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded track of a trip: its points in recording order and the distance driven along
 * them, in metres.
 */
public class TripRouteInfo {
    private final ArrayList<LatLng> tripLocation;
    private final float distance;

    public TripRouteInfo(ArrayList<LatLng> tripLocation, float distance) {
        this.tripLocation = tripLocation;
        this.distance = distance;
    }

    /**
     * Null when no point was recorded.
     */
    public List<LatLng> getTripLocation() {
        return tripLocation;
    }

    public double getDistance() {
        return distance;
    }
}
