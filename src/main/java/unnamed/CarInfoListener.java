package unnamed;

/**
 * Notified of changes to car and ride information.
 */
public interface CarInfoListener {

    /**
     * Called when the car info changes.
     */
    void onCarChanged(CarInfo info, String hwData);

    /**
     * Called when the ride info changes.
     */
    void onRideChanged(RideInfo info);

}
