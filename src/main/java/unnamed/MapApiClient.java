package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the fleet's map server (routes and geocoding). Requests are GETs on the server
 * location (DeviceDb.getServerLocation) with the map token (DeviceDb.getTokenMap) as a bearer
 * token and fleetId, appId, key (the Google key, for the server's own calls to the provider) and
 * inChina as query parameters:
 * <ul>
 * <li>api/direction?origin=lat,lng&amp;destination=lat,lng[&amp;waypoints=lat,lng|lat,lng]&amp;distanceOnly=true|false
 * -&gt; DirectionResponse</li>
 * <li>api/geocoding?latlng=lat,lng or ?address=text -&gt; SearchResultResponse</li>
 * </ul>
 * Replies are JSON objects with "status": "OK" and the fields of the response class; another
 * status goes to onFailure. HTTP 401 goes to onAuthError, other HTTP errors to onFailure with the
 * code, and no connection to onNetworkError. Callbacks run on the main thread.
 */
public class MapApiClient {
    private static final Pattern LAT_LNG = Pattern.compile("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*");

    private final boolean inChina;
    private final String serverLocation;
    private final String fleetId;
    private final String tokenMap;
    private final String appId;
    private final String googleKey;
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Call> calls = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean cleaned;

    public MapApiClient(boolean inChina, String serverLocation, String fleetId, String tokenMap,
                        String appId, String googleKey) {
        this.inChina = inChina;
        this.serverLocation = serverLocation;
        this.fleetId = fleetId;
        this.tokenMap = tokenMap;
        this.appId = appId;
        this.googleKey = googleKey;
    }

    /**
     * Route from origin to destination, both "lat,lng". distanceOnly asks for the length and
     * duration alone, without the polyline and bounds.
     */
    public void direction(String origin, String destination, boolean distanceOnly, MapApiCallback callback) {
        direction(origin, new String[]{destination}, distanceOnly, callback);
    }

    /**
     * Route from origin through each destination in order; the last one is where it ends.
     */
    public void direction(String origin, String[] destinations, boolean distanceOnly, MapApiCallback callback) {
        HttpUrl.Builder url = baseUrl("api/direction", callback);
        if (url == null) {
            return;
        }
        url.addQueryParameter("origin", origin)
                .addQueryParameter("destination", destinations[destinations.length - 1]);
        if (destinations.length > 1) {
            url.addQueryParameter("waypoints",
                    TextUtils.join("|", Arrays.copyOf(destinations, destinations.length - 1)));
        }
        url.addQueryParameter("distanceOnly", String.valueOf(distanceOnly));
        send(url.build(), DirectionResponse.class, callback);
    }

    /**
     * The place at "lat,lng", or the place an address text names.
     */
    public void geoCoding(String query, MapApiCallback callback) {
        HttpUrl.Builder url = baseUrl("api/geocoding", callback);
        if (url == null) {
            return;
        }
        url.addQueryParameter(LAT_LNG.matcher(query).matches() ? "latlng" : "address", query.trim());
        send(url.build(), SearchResultResponse.class, callback);
    }

    /**
     * Cancels what is in flight; no callback runs after this.
     */
    public void clean() {
        cleaned = true;
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }

    private HttpUrl.Builder baseUrl(String path, MapApiCallback callback) {
        HttpUrl base = TextUtils.isEmpty(serverLocation) ? null : HttpUrl.parse(serverLocation);
        if (base == null) {
            // No usable map server address: nothing can be reached.
            post(callback::onNetworkError);
            return null;
        }
        HttpUrl.Builder builder = base.newBuilder().addPathSegments(path);
        if (fleetId != null) {
            builder.addQueryParameter("fleetId", fleetId);
        }
        if (appId != null) {
            builder.addQueryParameter("appId", appId);
        }
        if (!TextUtils.isEmpty(googleKey)) {
            builder.addQueryParameter("key", googleKey);
        }
        builder.addQueryParameter("inChina", String.valueOf(inChina));
        return builder;
    }

    private void send(HttpUrl url, final Class<? extends ApiResponse> type, final MapApiCallback callback) {
        Request.Builder request = new Request.Builder().url(url).get();
        if (!TextUtils.isEmpty(tokenMap)) {
            request.header("Authorization", "Bearer " + tokenMap);
        }
        Call newCall = httpClient.newCall(request.build());
        calls.add(newCall);
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                calls.remove(call);
                post(callback::onNetworkError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                calls.remove(call);
                try (ResponseBody body = response.body()) {
                    if (response.code() == 401) {
                        post(callback::onAuthError);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        String code = String.valueOf(response.code());
                        post(() -> callback.onFailure(code));
                        return;
                    }
                    JsonObject json = new JsonParser().parse(body != null ? body.string() : "").getAsJsonObject();
                    String status = json.has("status") ? json.get("status").getAsString() : "";
                    if (!"OK".equals(status)) {
                        post(() -> callback.onFailure(status));
                        return;
                    }
                    ApiResponse result = new Gson().fromJson(json, type);
                    post(() -> callback.onResponse(result));
                } catch (IOException e) {
                    post(callback::onNetworkError);
                } catch (RuntimeException e) {
                    // Not the JSON described above.
                    post(() -> callback.onFailure("INVALID_RESPONSE"));
                }
            }
        });
    }

    private void post(Runnable action) {
        mainHandler.post(() -> {
            if (!cleaned) {
                action.run();
            }
        });
    }
}
