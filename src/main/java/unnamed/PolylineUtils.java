package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's encoded polyline format: each coordinate is the difference from the previous one in
 * 1e-5 degrees, zig-zag signed and written in 5-bit chunks (least significant first) as
 * characters from 63 up, 0x20 marking that another chunk follows.
 */
public final class PolylineUtils {
    private PolylineUtils() {
    }

    /**
     * Example: "_p~iF~ps|U_ulLnnqC_mqNvxq`@" gives (38.5, -120.2), (40.7, -120.95),
     * (43.252, -126.453). A null or empty text gives an empty list.
     */
    public static List<LatLng> decodePolyLineDirection(String encoded) {
        List<LatLng> points = new ArrayList<>();
        if (encoded == null) {
            return points;
        }
        int index = 0;
        int length = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int[] next = {index};
            lat += decodeValue(encoded, next);
            lng += decodeValue(encoded, next);
            index = next[0];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /**
     * Reads one signed value starting at position[0] and leaves position[0] after it.
     */
    private static int decodeValue(String encoded, int[] position) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            if (position[0] >= encoded.length()) {
                throw new IllegalArgumentException("Truncated polyline: " + encoded);
            }
            chunk = encoded.charAt(position[0]++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }
}
