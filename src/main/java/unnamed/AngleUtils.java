package unnamed;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

/**
 * Angle helpers for turning markers, and the test QUpMap uses to pick the China map.
 */
public final class AngleUtils {
    private AngleUtils() {
    }

    public static float degreesToRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float radiansToDegrees(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /**
     * Into [0, 2 pi): for example -pi/2 becomes 3 pi/2.
     */
    public static float normalizeRadians(float radians) {
        double twoPi = 2 * Math.PI;
        double result = radians % twoPi;
        if (result < 0) {
            result += twoPi;
        }
        return (float) result;
    }

    /**
     * Whether the point lies in the box commonly used to decide if a position is in China, where
     * maps use the China coordinate system: longitude 72.004 to 137.8347 E, latitude 0.8293 to
     * 55.8271 N. The box is coarse: it also takes in neighbouring countries near China's border.
     */
    public static Boolean contains(Context context, LatLng point) {
        return point.longitude >= 72.004 && point.longitude <= 137.8347
                && point.latitude >= 0.8293 && point.latitude <= 55.8271;
    }
}
