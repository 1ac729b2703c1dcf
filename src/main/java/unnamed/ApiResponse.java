package unnamed;

/**
 * Base type of the map API replies (directions, geocoding, place search).
 */
public abstract class ApiResponse {
}
