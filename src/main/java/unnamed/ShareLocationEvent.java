package unnamed;

/**
 * Bus event with the passenger's shared position for a booking: geo is [longitude, latitude];
 * shareLocation false means the passenger stopped sharing, timeOut true that no position came in
 * time.
 */
public class ShareLocationEvent {
    private final String bookId;
    private final double[] geo;
    private final boolean shareLocation;
    private final boolean timeOut;

    public ShareLocationEvent(String bookId, double[] geo, boolean shareLocation, boolean timeOut) {
        this.bookId = bookId;
        this.geo = geo;
        this.shareLocation = shareLocation;
        this.timeOut = timeOut;
    }

    public String getBookId() {
        return bookId;
    }

    public double[] getGeo() {
        return geo;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public boolean isTimeOut() {
        return timeOut;
    }
}
