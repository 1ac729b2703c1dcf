package unnamed;

/**
 * Result of a MapApiClient request, called on the main thread. Exactly one method is called per
 * request, and none after MapApiClient.clean().
 */
public interface MapApiCallback {
    /**
     * The reply: a DirectionResponse for direction, a SearchResultResponse for geoCoding.
     */
    void onResponse(ApiResponse response);

    /**
     * The server answered with an error: its status text, or the HTTP status code.
     */
    void onFailure(String errorCode);

    /**
     * The server refused the map token (HTTP 401); a new token is needed.
     */
    void onAuthError();

    /**
     * The server could not be reached.
     */
    void onNetworkError();
}
