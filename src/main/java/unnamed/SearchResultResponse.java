package unnamed;

import java.io.Serializable;

/**
 * A place found by the map server (MapApiClient.geoCoding, from coordinates or from an address
 * text), read by Gson from {"searchDetail": {address, geo: [lng, lat], city, zipCode, timezone}}.
 * SearchLocationActivity hands the chosen one back in the "searchResult" extra.
 */
public class SearchResultResponse extends ApiResponse implements Serializable {
    private PlaceAddress searchDetail;

    public SearchResultResponse(PlaceAddress searchDetail) {
        this.searchDetail = searchDetail;
    }

    public PlaceAddress getSearchDetail() {
        return searchDetail;
    }
}
