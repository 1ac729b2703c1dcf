package unnamed;

/**
 * The magnetic stripe track read from a swiped card, with its start and end sentinels (for
 * example ";4111111111111111=2512101?" for track 2).
 */
public class TrackCardData extends CardData {
    private final String trackData;

    public TrackCardData(String trackData) {
        this.trackData = trackData;
    }

    public String getTrackData() {
        return trackData;
    }
}
