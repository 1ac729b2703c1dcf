/*
 * Shows the driver's active bookings on a map, draws a route from the driver to each pickup or
 * destination, and offers hand-off to external navigation apps and an SOS call. When the map
 * loads, drawMarkersAndRouteFrom rebuilds the markers and fills destLatLngs, extraDestLatLngs and
 * currentLatLngString. requestRoute then reads those fields, makes one direction request
 * and draws the returned polyline. The getIconMapAndFactor socket reply supplies the car icon and
 * the static timeFactor, and its first arrival triggers the first route request. Location events
 * move the car marker and, after more than a kilometre, rebuild the target set and request a fresh
 * route without refitting the camera. Passenger share-location events keep a separate blue or grey
 * dot in sync with the booking.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormatter;
import unnamed.PolylineUtils;
import unnamed.DialogHelper;
import unnamed.RequestJsonBuilder;
import unnamed.DensityFixTransformation;
import unnamed.BookingAction;
import unnamed.DeviceUtils;
import io.reactivex.Observable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.MapApiClient;
import unnamed.MapApiCallback;
import unnamed.ConfigManager;
import unnamed.MapMarker;
import unnamed.PlaceAddress;
import unnamed.DirectionResponse;
import unnamed.ApiResponse;
import unnamed.BaseDriverActivity;
import unnamed.SocketRequest;
import unnamed.DeviceDb;
import unnamed.LocalDataStore;
import unnamed.ShareLocationEvent;
import unnamed.MarkerAnimator;
import unnamed.Booking;
import unnamed.RequestResult;

import static java.lang.Math.abs;

/**
 * Every helper here that takes a Location is handed to the inherited requestLastLocation as a callback, and
 * socket replies come back through onSocketResponse. Most work therefore happens later in
 * callbacks, not at the point of the call.
 */
public class NavigationActivity extends BaseDriverActivity {

    /**
     * Shown only when SOS is switched on in LocalDataStore and the activity was started with isPOB
     * true.
     */
    @BindView(R.id.btnSOS)
    ImageButton btnSOS;

    /**
     * Multiplier applied to the route duration for the ETA label, and -1 means no
     * getIconMapAndFactor reply has arrived yet. Because the field is static, a later instance of
     * this activity starts with the old value. In that case handleIconResponse skips its
     * first-reply route request, and drawMarkersAndRouteFrom requests the route itself.
     */
    private static float timeFactor = -1;
    private QUpMap map;

    /**
     * Car marker. It is created with alpha 0 and becomes visible only when handleIconResponse sets
     * its bitmap and alpha 1.
     */
    private MapMarker<Object> currentMarker;
    /**
     * Passenger share-location dot, or null while none is drawn.
     */
    private MapMarker<Object> shareMarker;
    /**
     * Polyline objects returned by map.addPolyline, which can be Google or Tencent types. The list
     * is null until the first route response, and the lines are removed before each new route is
     * drawn.
     */
    private ArrayList<Object> polylines;
    /**
     * Location events are ignored while false, so the map is not updated in the background.
     */
    private boolean isResumed;
    private MapApiClient directionService;
    /**
     * Set true only in onMapLoaded. onUpdateLocation ignores fixes until then.
     */
    private boolean isMapLoaded;
    Booking booking;
    /**
     * Matched by the literal 103 in onRequestPermissionsResult to reopen the SOS dialog after the
     * call permission is granted.
     */
    private final int requestCode = 103;
    /**
     * Book id to the pickup or destination marker drawn for that booking. Replacing an entry
     * requires removing the old marker first, or it stays on the map.
     */
    private HashMap<String, MapMarker<Object>> bookMarkers = new HashMap<>();
    private HashMap<String, MapMarker<Object>> extraDestMarkers = new HashMap<>();
    /**
     * Book id to a "lat,lng" route target. Together with extraDestLatLngs, its values become the
     * destinations array of the direction request. Only the first extra destination of a booking
     * is ever stored.
     */
    private HashMap<String, String> destLatLngs = new HashMap<>();
    private HashMap<String, String> extraDestLatLngs = new HashMap<>();
    /**
     * Previous fix, used to accumulate distanceTravelled.
     */
    private Location lastLocation = null;
    private String currentLatLngString = null;
    /**
     * Metres covered since the last reroute. It is reset to 0 once it passes 1000.
     */
    private double distanceTravelled = 0;
    /**
     * From the trackingLog extra. When true, only the selected booking is shown with its recorded
     * trip points.
     */
    private boolean isTrackingLog;

    /**
     * Builds the launch intent. "book" is the book id later looked up with
     * LocalDataStore.getBooking, "trackingLog" selects track-log mode, and "isPOB" takes part in
     * the SOS button visibility.
     */
    public static Intent getIntent(Context context, String book, boolean trackingLog, boolean isPOB) {
        Intent i = new Intent(context, NavigationActivity.class);
        i.putExtra("book", book);
        i.putExtra("trackingLog", trackingLog);
        i.putExtra("isPOB", isPOB);
        return i;
    }

    /**
     * Creates the direction client on first use and then reuses it. onAuthError sets the field
     * back to null, so the next call builds a new client with the server location, fleet id and
     * map token read from DeviceDb at that moment.
     */
    private MapApiClient createMapClient() {
        if (directionService == null) {
            directionService = new MapApiClient(
                    ConfigManager.getInstance(this).isInChina(),
                    DeviceDb.getInstance(this).getServerLocation(),
                    DeviceDb.getInstance(this).getFleetId(),
                    DeviceDb.getInstance(this).getTokenMap(),
                    "android_v3_yepdrivedriver",
                    getGoogleKey());
        }
        return directionService;
    }

    /**
     * Sends getIconMapAndFactor with the given id and the stored vehicle type. The reply arrives
     * in onSocketResponse and is handled by handleIconResponse. All callers pass the first
     * booking's fleet id.
     */
    private synchronized void requestIconOnMap(String bookId) {
        JSONObject params = RequestJsonBuilder.getJSONGetIconOnMap(bookId, LocalDataStore.getInstance(this).getVehicleType());
        SocketRequest socketRequest = new SocketRequest(params, "getIconMapAndFactor", this);
        socketRequest.setMode(14);
        callSocket(socketRequest);
    }

    @Override
    public void onDestroy() {
        // Only cleaned if a direction request ever created the client.
        if (directionService != null) {
            directionService.clean();
        }

        super.onDestroy();
    }

    @Override
    public void onSocketResponse(String actionName, RequestResult result) {
        // Failed results are dropped for every action, so nothing is retried here.
        if (!result.isSuccess()) return;

        switch (actionName) {
            case "getIconMapAndFactor":
                handleIconResponse(result.getModel());
                break;
            // A successful "location" reply reinitialises the map and redraws the markers.
            case "location":
                loadMap();
                break;
            case "getSOSPhoneNumber":
                handleSOSPhoneNumber(result.getModel());
                break;
        }
    }

    /**
     * Stores the SOS number from the reply, or an empty string when the key is missing or blank. A
     * previously stored number is therefore overwritten, and dialSosNumber then falls back
     * to the default SOS number from LocalDataStore.
     */
    private void handleSOSPhoneNumber(Object model) {
        String sosNumber = "";
        JSONObject object = (JSONObject) model;
        try {
            if (object.has("SOSPhoneNumber") && !TextUtils.isEmpty(object.getString("SOSPhoneNumber"))) {
                sosNumber = object.getString("SOSPhoneNumber");
            }

            DeviceDb.getInstance(this).addSOSNumber(sosNumber);
            dialSosNumber();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        // Recentres on the driver's current location without animation.
        requestLastLocation(this::moveCameraTo);
    }

    /**
     * Any exception is swallowed, for example a null location, so the camera simply stays where it
     * is.
     */
    private void moveCameraTo(Location location) {
        try {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            map.newLatLngZoom(latLng, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "ft" and "iconOnMap" from the reply. On the first reply (timeFactor still -1) it
     * stores ft, for example 1.2, and requests a route with the camera fitted to it. On later
     * replies it only refreshes the factor. It then loads the icon from the device's image base
     * URL plus the path and puts it on the car marker.
     */
    private void handleIconResponse(Object model) {
        try {
            JSONObject json = (JSONObject) model;
            if (timeFactor < 0) {
                timeFactor = (float) json.getDouble("ft");
                requestRoute(true);
            }
            timeFactor = (float) json.getDouble("ft");
            String url;
            String imagePath = json.getString("iconOnMap");
            url = DeviceDb.getInstance(this).getImageUrl() + imagePath;

            // Skips image loading once the activity is finishing.
            if (!isFinishing()) {
                Glide.with(this)
                        .load(url)
                        .asBitmap()
                        .transform(new BitmapTransformation[]{new DensityFixTransformation(this)})
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The bitmap can arrive after the marker was removed or before one
                                // exists. In that case it is dropped, and errors from the map are
                                // ignored.
                                if (currentMarker != null) {
                                    try {
                                        currentMarker.setIcon(resource);
                                        // Alpha 1 reveals the car marker, which
                                        // addCurrentLocationMarker created invisible. The info
                                        // window then shows any ETA title already set.
                                        currentMarker.setAlpha(1);
                                        currentMarker.showInfoWindow();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume so location events are accepted again.
        isResumed = true;
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    public void onPause() {
        // Cleared first so location events stop before the map pauses.
        isResumed = false;
        if (map != null) {
            map.onPause();
        }
        super.onPause();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.navigation_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Track-log mode replays a recorded trip, so the button that recentres on the live
        // position is hidden.
        isTrackingLog = intent.getBooleanExtra("trackingLog", false);
        if (isTrackingLog) {
            setTitle(R.string.track_log);
            findById(R.id.btnLocation).setVisibility(View.GONE);
        }
        // Must be assigned before loadMap runs, because initMapView uses it.
        map = (QUpMap) findById(R.id.map);
        runDelayed(this::loadMap);
        // Example: SOS turned on and isPOB true makes the button visible. Either one false hides
        // it.
        btnSOS.setVisibility(LocalDataStore.getInstance(this).isSOSTurnOn() &&
                intent.getBooleanExtra("isPOB", false) ? View.VISIBLE : View.GONE);
        // The booking the screen was opened for. The navigation menu, share-location handling and
        // SOS alert use it.
        booking = LocalDataStore.getInstance(this).getBooking(intent.getStringExtra("book"));
        if (booking != null && booking.getStatus() == 3 && shareMarker != null) {
            shareMarker.remove();
            shareMarker = null;
        }
    }

    /**
     * Resets isMapLoaded and asks for the map to be initialised with the current location. The
     * marker redraw and share dot after the requestLastLocation call run only if isMapLoaded has become
     * true by the time requestLastLocation returns. Otherwise onMapLoaded does that work.
     */
    private void loadMap() {
        isMapLoaded = false;
        /* get map view anyway */
        requestLastLocation(this::initMapView);
        if (isMapLoaded) {
            drawMarkersAndRoute();
            showStoredShareLocation();
        }
    }

    /**
     * A null location gives a null pan target, so the map initialises without an initial camera
     * position.
     */
    private void initMapView(Location location) {
        LatLng panLocation = null;
        if (location != null) {
            panLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
        map.initialize(getSupportFragmentManager(),
                LocalDataStore.getInstance(this).isSwitchMap(),
                panLocation,
                new QUpMap.MapListener() {
                    @Override
                    public void onMapLoaded() {
                        // Marks the map ready for onUpdateLocation. It turns off the built-in
                        // location layer and rotation, because the car marker shows position.
                        isMapLoaded = true;
                        map.setMyLocationEnabled(false);
                        map.setRotateGesturesEnabled(false);
                        map.setOnMarkerClickListener();
                        // Draws all booking markers now that markers can be added.
                        drawMarkersAndRoute();
                        // The share dot is drawn only when the booking's status is not 3.
                        if (booking == null || booking.getStatus() != 3)
                            showStoredShareLocation();
                    }

                    @Override
                    public void onRequest() {
                        //ignore
                    }

                    @Override
                    public void onEnableClick(boolean isLocationRequestFlow) {
                        //ignore
                    }
                });
    }

    @Override
    public void onServiceReady() {
        super.onServiceReady();
    }

    /**
     * Removes any drawn route lines before recentring, so a route for a target no longer shown
     * does not remain.
     */
    private void moveCameraToLatLng(LatLng latLng) {
        if (map != null) {
            removeRouteLines();
            map.newLatLngZoom(latLng, false);
        }
    }

    /**
     * Removes each route line with whichever map SDK created it. The list is not cleared, so
     * removed lines stay in it and are removed again on later calls.
     */
    private void removeRouteLines() {
        if (polylines != null) {
            for (Object polyline : polylines) {
                if (polyline instanceof Polyline) {
                    ((Polyline) polyline).remove();
                } else if (polyline instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline) {
                    ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) polyline).remove();
                }
            }
        }
    }

    @Subscribe
    public void updateBook(BookingAction event) {
        try {
            // Action 2 carries an PlaceAddress whose book id names the booking that changed. Only a
            // status-3 booking is redrawn, using the current location.
            if (event.getAction() == 2) {
                PlaceAddress address = (PlaceAddress) event.getObject();
                Booking book = LocalDataStore.getInstance(this).getBooking(address.getBookId());
                if (book.getStatus() == 3) {
                    requestLastLocation(location -> addBookMarkers(book, location));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws one booking's destination and first extra destination, replacing any markers stored
     * under its id. It updates the route targets, with the given location as the origin, and
     * requests a route with the camera fitted. It creates the car marker first if there is none.
     */
    private void addBookMarkers(Booking book, Location myLocation) {
        if (myLocation == null) return;
        if (currentMarker == null) {
            addCurrentLocationMarker(myLocation);
        }
        MapMarker<Object> bookMarker = bookMarkers.get(book.getBookId());
        if (bookMarker != null) bookMarker.remove();
        bookMarkers.put(book.getBookId(), addDestinationMarker(book.getDestination(), R.drawable.ic_des));
        // The origin is taken from the supplied location, not from the car marker.
        currentLatLngString = myLocation.getLatitude() + "," + myLocation.getLongitude();
        destLatLngs.put(book.getBookId(), book.getDestination().getLatLngString());

        if (book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()) {
            PlaceAddress extraDestination = book.getExtraDestination().get(0);

            MapMarker<Object> extraMarker = extraDestMarkers.get(book.getBookId());
            if (extraMarker != null) extraMarker.remove();

            extraDestMarkers.put(book.getBookId(), addDestinationMarker(extraDestination, R.drawable.ic_des));
            extraDestLatLngs.put(book.getBookId(), extraDestination.getLatLngString());
        }

        // The route covers every stored target, not just this booking.
        requestRoute(true);
    }

    /**
     * The wrapper keeps the native marker returned by map.addMarker. Later remove and setIcon
     * calls on the wrapper depend on it.
     */
    private MapMarker<Object> addDestinationMarker(PlaceAddress address, int icon) {
        LatLng latLng = address.getLatLng();
        MapMarker<Object> marker = new MapMarker.MarkerBuilder<>()
                .resId(icon)
                .lat(latLng.latitude)
                .lon(latLng.longitude)
                .build();
        marker.setMarker(map.addMarker(marker));
        return marker;
    }

    /**
     * Runs drawMarkersAndRouteFrom with the current location, which may be null.
     */
    private void drawMarkersAndRoute() {
        requestLastLocation(this::drawMarkersAndRouteFrom);
    }

    /**
     * Rebuilds every marker and route target from stored bookings. Track-log mode uses only the
     * selected booking. Otherwise it uses all stored bookings and falls back to the selected one
     * when there are none. If the needed booking is missing, the activity finishes. Each booking
     * is drawn according to its status. It then draws trip points in track-log mode, requests the
     * car icon and, if timeFactor is already known, requests the route.
     */
    private void drawMarkersAndRouteFrom(Location myLocation) {
        try {
            // Markers are removed from the map, but the marker maps keep their entries until a put
            // replaces them.
            if (currentMarker != null) { currentMarker.remove(); currentMarker = null; }
            Observable.fromIterable(bookMarkers.values()).forEach(MapMarker::remove);
            Observable.fromIterable(extraDestMarkers.values()).forEach(MapMarker::remove);
            // Targets are rebuilt from scratch, so a booking that no longer qualifies gets no
            // route.
            destLatLngs.clear();
            extraDestLatLngs.clear();
            List<Booking> bookings = new ArrayList<>();

            String bookIdSelect = getIntent().getStringExtra("book");
            if (isTrackingLog) {
                Booking bookSelected = LocalDataStore.getInstance(this).getBooking(bookIdSelect);
                if (bookSelected == null) {
                    finish();
                    return;
                }
                bookings.add(bookSelected);
            } else {
                // Outside track-log mode, every stored booking is drawn, not only the one passed
                // in the intent.
                bookings = LocalDataStore.getInstance(this).getBook();
                if (bookings.isEmpty()) {
                    Booking bookSelected = LocalDataStore.getInstance(this).getBooking(bookIdSelect);
                    if (bookSelected == null) {
                        finish();
                        return;
                    }
                    bookings.add(bookSelected);
                }
            }

            for (Booking bookInfo : bookings) {
                // Status 3 (dropping): the car marker is placed, plus the destination and the
                // first extra destination when a destination address exists.
                if (bookInfo.getStatus() == 3) {
                    // Without a fix, the car marker is placed at the booking's pickup point. Later
                    // bookings in the loop reuse the same location.
                    if (myLocation == null) {
                        myLocation = new Location("GPS");
                        LatLng latlng = bookInfo.getPickup().getLatLng();
                        myLocation.setLatitude(latlng.latitude);
                        myLocation.setLongitude(latlng.longitude);
                    }
                    // Called again for each status-3 booking and overwrites currentMarker.
                    addCurrentLocationMarker(myLocation);
                    if (bookInfo.getDestination() != null && !TextUtils.isEmpty(bookInfo.getDestination().getAddress())) {
                        bookMarkers.put(bookInfo.getBookId(), addDestinationMarker(bookInfo.getDestination(), R.drawable.ic_des));
                        // The origin is read back from the car marker just placed.
                        currentLatLngString = currentMarker.getLat() + "," + currentMarker.getLon();
                        destLatLngs.put(bookInfo.getBookId(), bookInfo.getDestination().getLatLngString());

                        // add extra destination
                        if (bookInfo.getExtraDestination() != null && !bookInfo.getExtraDestination().isEmpty()) {
                            PlaceAddress extraDestination = bookInfo.getExtraDestination().get(0);
                            extraDestMarkers.put(bookInfo.getBookId(), addDestinationMarker(extraDestination, R.drawable.ic_des));
                            extraDestLatLngs.put(bookInfo.getBookId(), extraDestination.getLatLngString());
                        }
                    } else {
                        // With no destination address, the view only centres on the car marker and
                        // route lines are removed.
                        moveCameraToLatLng(
                                new LatLng(
                                        currentMarker.getLat(),
                                        currentMarker.getLon()));
                    }
                } else if (bookInfo.getStatus() == 4) {
                    // Status 4 is drawn only in track-log mode. The car marker is placed at the
                    // pickup, and the route runs from pickup to destination.
                    if (isTrackingLog) {
                        // isTrackingLog is true inside this branch, so the ternary yields ic_des.
                        bookMarkers.put(bookInfo.getBookId(), addDestinationMarker(bookInfo.getDestination(),
                                isTrackingLog ? R.drawable.ic_des : R.drawable.ic_psg));
                        myLocation = new Location("GPS");
                        LatLng latlng = bookInfo.getPickup().getLatLng();
                        myLocation.setLatitude(latlng.latitude);
                        myLocation.setLongitude(latlng.longitude);
                        addCurrentLocationMarker(myLocation);
                        currentLatLngString = bookInfo.getPickup().getLatLngString();
                        destLatLngs.put(bookInfo.getBookId(), bookInfo.getDestination().getLatLngString());

                        // add extra destination
                        if (bookInfo.getExtraDestination() != null && !bookInfo.getExtraDestination().isEmpty()) {
                            PlaceAddress extraDestination = bookInfo.getExtraDestination().get(0);
                            extraDestMarkers.put(bookInfo.getBookId(), addDestinationMarker(extraDestination, R.drawable.ic_des));
                            extraDestLatLngs.put(bookInfo.getBookId(), extraDestination.getLatLngString());
                        }
                    }
                } else if (bookInfo.getStatus() == 5) {
                    // add pickup marker
                    bookMarkers.put(bookInfo.getBookId(), addDestinationMarker(bookInfo.getPickup(), R.drawable.ic_psg));
                    // Status 5 adds no entry to destLatLngs, so no route is requested for it. The
                    // camera centres on the pickup, which also removes route lines.
                    moveCameraToLatLng(bookInfo.getPickup().getLatLng());
                } else {
                    // Any other status (including 2, picking up) draws a pickup marker and routes
                    // from the live position to the pickup. This happens only when a fix is
                    // available.
                    if (myLocation != null) {
                        LatLng latLng = bookInfo.getPickup().getLatLng();
                        MapMarker<Object> pickupMarker = new MapMarker.MarkerBuilder<>()
                                .resId(R.drawable.ic_psg)
                                .lat(latLng.latitude)
                                .lon(latLng.longitude)
                                .build();
                        pickupMarker.setMarker(map.addMarker(pickupMarker));
                        bookMarkers.put(bookInfo.getBookId(), pickupMarker);
                        addCurrentLocationMarker(myLocation);
                        currentLatLngString = myLocation.getLatitude() + "," + myLocation.getLongitude();
                        destLatLngs.put(bookInfo.getBookId(), bookInfo.getPickup().getLatLngString());
                    }
                }
            }

            // add draw way points
            if (isTrackingLog) {
                // Track points are added straight to the map and never stored, so the marker
                // clearing above does not remove them.
                drawTripWayPoints(bookIdSelect);
            }
            //get my car icon
            requestIconOnMap(bookings.get(0).getFleetId());

            // draw direction
            if (timeFactor >= 0) {
                // When timeFactor is still -1, the route is instead requested by
                // handleIconResponse on the first reply to the icon request.
                requestRoute(true);
            }

        } catch (Exception e) {
            // An exception stops the rebuild partway. Markers added before it stay on the map.
            e.printStackTrace();
        }
    }

    /**
     * Centre-anchored car marker placed at the given location. It is invisible (alpha 0) until the
     * icon arrives. It overwrites currentMarker; drawMarkersAndRouteFrom removes the previous car marker
     * before rebuilding.
     */
    private void addCurrentLocationMarker(Location myLocation) {
        currentMarker = new MapMarker.MarkerBuilder<>()
                .u(0.5f)
                .v(0.5f)
                .alpha(0)
                .lat(myLocation.getLatitude())
                .lon(myLocation.getLongitude())
                .build();
        Object marker = map.addMarker(currentMarker);
        currentMarker.setMarker(marker);
    }

    /**
     * Draws the passenger dot at geo[0], geo[1]: blue when isShared is true, grey otherwise. It
     * overwrites shareMarker.
     */
    private void addShareLocationMarker(double[] geo, boolean isShared) {
        shareMarker = new MapMarker.MarkerBuilder<>()
                .resId(isShared ? R.drawable.ic_bluedot : R.drawable.ic_greydot)
                .u(0.5f)
                .v(0.5f)
                .alpha(1)
                .lat(geo[1])
                .lon(geo[0])
                .build();
        Object marker = map.addMarker(shareMarker);
        shareMarker.setMarker(marker);
    }

    /**
     * Adds one centre-anchored ic_track marker per recorded trip location of the booking. Nothing
     * is drawn when the list is null or empty.
     */
    private void drawTripWayPoints(String bookId) {
        List<com.google.maps.model.LatLng> tripLocations = LocalDataStore.getInstance(NavigationActivity.this)
                .getListWayPoints(bookId).getTripLocation();
        if (tripLocations != null && !tripLocations.isEmpty()) {
            for (com.google.maps.model.LatLng tripLocation : tripLocations) {
                MapMarker<Object> track = new MapMarker.MarkerBuilder<>()
                        .resId(R.drawable.ic_track)
                        .lat(tripLocation.lat)
                        .lon(tripLocation.lng)
                        .u(0.5f)
                        .v(0.5f)
                        .build();
                map.addMarker(track);
            }
        }
    }

    @Subscribe
    public void onUpdateLocation(Location event) {
        // Fixes are ignored while paused or before the map has loaded.
        if (!isResumed) return;
        if (!isMapLoaded) return;

        List<Booking> bookings = LocalDataStore.getInstance(NavigationActivity.this).getBook();
        // With no stored bookings, the car marker is not moved and no reroute happens.
        if (bookings.isEmpty()) return;

        // An existing car marker is animated to the fix. If there is none yet, one is created and
        // the icon request supplies its bitmap.
        if (currentMarker != null) {
            LatLng loc = map.target();
            double tolerance = 0.002;
            // The camera follows only while it is already near the car. Example: a target latitude
            // of 10.0000 and a fix at 10.0015 differ by 0.0015, which is under 0.002, so the
            // camera recentres. If the driver panned further away, the camera stays.
            if ((abs(loc.latitude - event.getLatitude()) < tolerance) && (abs(loc.longitude - event.getLongitude()) < tolerance))
                map.newLatLngZoom(new LatLng(event.getLatitude(), event.getLongitude()), true);

            animateCurrentMarker(new LatLng(event.getLatitude(), event.getLongitude()));
        } else {
            addCurrentLocationMarker(event);
            requestIconOnMap(bookings.get(0).getFleetId());
        }

        if (lastLocation != null) {
            // Location.distanceTo gives metres. The first fix only sets lastLocation and adds
            // nothing.
            distanceTravelled += lastLocation.distanceTo(event);
        }

        lastLocation = event;
        // Example: steps of 400, 400 and 300 metres reach 1100, which is over 1000. The counter
        // resets, and the route is rebuilt from the current fix.
        if (distanceTravelled > 1000) {
            try {
                distanceTravelled = 0;
                destLatLngs.clear();
                extraDestLatLngs.clear();
                currentLatLngString = event.getLatitude() + "," + event.getLongitude();
                // Inside this loop, booking is the loop variable, not the field. Status 2 routes
                // to the pickup and status 3 to the destination and first extra destination. Other
                // statuses get no target.
                for (Booking booking : bookings) {
                    if (booking.getStatus() == 2) {
                        //picking up
                        destLatLngs.put(booking.getBookId(), booking.getPickup().getLatLngString());
                    } else if (booking.getStatus() == 3 && booking.getDestination() != null) {
                        //dropping
                        destLatLngs.put(booking.getBookId(), booking.getDestination().getLatLngString());

                        // add to end markers
                        if (booking.getExtraDestination() != null && !booking.getExtraDestination().isEmpty()) {
                            PlaceAddress extraDestination = booking.getExtraDestination().get(0);
                            extraDestLatLngs.put(booking.getBookId(), extraDestination.getLatLngString());
                        }
                    }
                }
                // false keeps the driver's current zoom instead of fitting the camera to the new
                // route.
                requestRoute(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new MarkerAnimator is created on the native marker for each fix.
     */
    private void animateCurrentMarker(LatLng location) {
        new MarkerAnimator(currentMarker.getMarker()).animate(location);
    }

    private void animateShareMarker(LatLng location) {
        new MarkerAnimator(shareMarker.getMarker()).animate(location);
    }

    /**
     * Requests one route from currentLatLngString through all destLatLngs values, then all
     * extraDestLatLngs values. It returns early when either the origin or the targets are missing.
     * Example: origin "1.0,2.0" with targets "1.1,2.1" and "1.2,2.2" sends both as the
     * destinations array. On success it replaces the drawn route and, when fitView is true, moves
     * the camera to the route bounds.
     */
    private void requestRoute(boolean fitView) {
        if (currentLatLngString == null || destLatLngs.isEmpty()) return;

        try {
            ArrayList<String> destinations = new ArrayList<>(destLatLngs.values());
            if (!extraDestLatLngs.isEmpty())
                destinations.addAll(extraDestLatLngs.values());

            createMapClient().direction(
                    currentLatLngString,
                    destinations.toArray(new String[0]),
                    false,
                    new MapApiCallback() {
                        @Override
                        public void onResponse(ApiResponse apiResponse) {
                            // response.getDuration multiplied by timeFactor becomes the car
                            // marker's title. Example: 600 with a factor of 1.5 passes 900 to
                            // DateFormatter.getMin.
                            DirectionResponse response = (DirectionResponse) apiResponse;
                            long timeLeft = response.getDuration();
                            List<LatLng> routePoints = new ArrayList<>(PolylineUtils.decodePolyLineDirection(response.getOverview_polyline()));
                            if (timeFactor >= 0 && currentMarker != null) {
                                currentMarker.setTitle(DateFormatter.getMin((long) (timeLeft * timeFactor), 0, NavigationActivity.this));
                                currentMarker.showInfoWindow();
                            }
                            // The first response creates the list. Later ones remove the previous
                            // lines first, so only one route is on the map.
                            if (polylines == null) {
                                polylines = new ArrayList<>();
                            } else {
                                removeRouteLines();
                            }
                            PolylineOptions optionPoly = new PolylineOptions().addAll(routePoints);
                            optionPoly.color(Color.parseColor("#ff3a34"));
                            optionPoly.width(5);
                            Object polyLine = map.addPolyline(optionPoly);
                            // Kept so the next response or a camera recentre can remove it.
                            polylines.add(polyLine);
                            if (fitView) {
                                // When the response has no bounds, they are built from the first,
                                // middle and last points. Example: with 7 points, indexes 0, 3 and
                                // 6 are used.
                                LatLngBounds bounds = response.getBounds();
                                if (bounds == null) {
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    builder.include(routePoints.get(0));
                                    builder.include(routePoints.get(routePoints.size() / 2));
                                    builder.include(routePoints.get(routePoints.size() - 1));
                                    bounds = builder.build();
                                }
                                try {
                                    // If newLatLngBounds throws IllegalStateException, the camera
                                    // is left unchanged.
                                    map.newLatLngBounds(bounds);
                                } catch (IllegalStateException ignored) {
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorCode) {
                            // Shows the error code in a toast. The route already drawn stays on
                            // the map.
                            DialogHelper.showToast(NavigationActivity.this,
                                    getString(R.string.server_unavailable) + " Error Code: " + errorCode, false);
                        }

                        @Override
                        public void onAuthError() {
                            // Dropping the client makes createMapClient build a new one.
                            // getMapToken is called first.
                            directionService = null;
                            getMapToken();
                            DialogHelper.showToast(NavigationActivity.this,
                                    getString(R.string.error_connection) + "401", false);
                        }

                        @Override
                        public void onNetworkError() {
                            DialogHelper.showToast(NavigationActivity.this,
                                    R.string.error_connection, false);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The navigate action is offered only when checkMultiNavigation returns a non-zero value.
        if (LocalDataStore.getInstance(this).checkMultiNavigation() != 0) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.action_navigate, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionNavigate) {
            showNavigationOptions();
        }
        // Returns false for every item, including the handled navigate action.
        return false;
    }

    /**
     * Shows the navigation app chooser from R.array.navigation_option_2. Index 0 opens Google Maps
     * and index 1 opens Waze, as handled in onNavigationOptionSelected.
     */
    private void showNavigationOptions() {
        AlertDialog.Builder alertDialog = DialogHelper.getBuilder(NavigationActivity.this);
        alertDialog.setTitle(getString(R.string.select_navigation));
        alertDialog.setItems(R.array.navigation_option_2, this::onNavigationOptionSelected)
                .setPositiveButton(R.string.cancel, NavigationActivity::dismissDialog);
        alertDialog.create().show();
    }

    private void onNavigationOptionSelected(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 0: {
                try {
                    // When the status is not 5, Google Maps gets directions from the current
                    // location to the pickup. For status 5, the pickup point is shown directly.
                    if (booking != null) {
                        if (booking.getStatus() != 5)
                            requestLastLocation(this::openGoogleMaps);
                        else {
                            String url = "http://maps.google.com/maps?q=" + booking.getPickup().getLatLngString();
                            Uri gmmIntentUri = Uri.parse(url);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            // If the Maps app cannot handle the intent, the same URI is sent to
                            // any app that can view it.
                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mapIntent);
                            } else {
                                mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                startActivity(mapIntent);
                            }
                        }
                    }
                    dialogInterface.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The activity finishes after either choice, even when booking is null or an
                // exception was caught.
                finish();
                break;
            }
            case 1: {
                boolean isInstalled = DeviceUtils.isWazeInstalled(NavigationActivity.this);
                if (isInstalled) {
                    requestLastLocation(this::openWaze);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                    } catch (ActivityNotFoundException ant) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
                    }
                }
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Example URL: saddr is the current "lat,lng" and daddr is the pickup's lat-lng string. The
     * Maps app is preferred, with any viewer used otherwise. A null location opens nothing.
     */
    private void openGoogleMaps(Location location) {
        if (location == null) return;
        String url = "https://maps.google.com/maps?" +
                "saddr=" + location.getLatitude() + "," + location.getLongitude() +
                "&daddr=" + booking.getPickup().getLatLngString() +
                "&output=classic&dg=brw";
        Uri gmmIntentUri = Uri.parse(url);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        }
    }

    /**
     * When the status is not 5, it starts Waze navigation to the pickup. For status 5, it opens
     * Waze at the current location with z=10.
     */
    private void openWaze(Location location) {
        if (booking != null) {
            Uri gmmIntentUri;
            if (booking.getStatus() != 5)
                gmmIntentUri = Uri.parse("waze://?ll=" + booking.getPickup().getLatLngString() + "&navigate=yes");
            else if (location != null)
                gmmIntentUri = Uri.parse("waze://?ll=" + location.getLatitude() + "," + location.getLongitude() + "&z=10");
            else
                return;
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        }
    }

    /**
     * Cancels the chooser dialog and ignores the clicked index.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Shows the SOS dialog. Its call-police button starts the number lookup, the alert and the
     * call.
     */
    @OnClick(R.id.btnSOS)
    protected void onSOSClick() {
        View view = getLayoutInflater().inflate(R.layout.dialog_sos, null, false);
        Button btnCallPolice = view.findViewById(R.id.btnCallPolice);
        btnCallPolice.setOnClickListener(this::onCallPoliceClicked);
        DialogHelper.showMessage(this, view, getString(R.string.close));
    }

    /**
     * Closes the SOS dialog right after the number request is sent. The call is placed later, from
     * handleSOSPhoneNumber.
     */
    private void onCallPoliceClicked(View view) {
        try {
            requestSOSNumber(LocalDataStore.getInstance(this).getDriverZoneId());
            DialogHelper.closeMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestSOSNumber(String zoneId) {
        requestLastLocation(this::sendSOSRequest);
    }

    /**
     * Sends the current position as geo [longitude, latitude]. The reply is handled by
     * handleSOSPhoneNumber, which stores the number and places the call.
     */
    private void sendSOSRequest(Location currentLocation) {
        if (currentLocation == null) {
            dialSosNumber();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            List<Double> list = new ArrayList<>();
            list.add(currentLocation.getLongitude());
            list.add(currentLocation.getLatitude());
            object.put("geo", new JSONArray(list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketRequest socketRequest = new SocketRequest(object, "getSOSPhoneNumber", this);
        callSocket(socketRequest);
    }

    /**
     * Sends the SOS alert, then picks the stored SOS number or the default one. It requests the
     * CALL_PHONE permission if it is missing and returns true, or dials and returns false.
     * Example: number "112" becomes the URI "tel: 112". Callers ignore the return value.
     */
    private boolean dialSosNumber() {
        sendSosAlertAtLastLocation();
        String driverNumber = DeviceDb.getInstance(this).getSOSNumber();
        if (TextUtils.isEmpty(driverNumber)) {
            driverNumber = LocalDataStore.getInstance(this).getSOSDefault();
        }
        String number;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            return true;
        } else {
            number = !TextUtils.isEmpty(driverNumber) ? "tel: " + driverNumber : "";
            // With neither a stored nor a default SOS number no call is started.
            if (TextUtils.isEmpty(number)) {
                return false;
            }
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(number)));
            return false;
        }
    }

    private void sendSosAlertAtLastLocation() {
        requestLastLocation(this::sendSOSAlert);
    }

    /**
     * Sends "sos" with geo [longitude, latitude] and the intent's book id. A null location sends
     * nothing. No listener is passed, so no reply is handled here.
     */
    private void sendSOSAlert(Location location) {
        if (location != null) {
            JSONObject object = new JSONObject();
            try {
                List<Double> list = new ArrayList<>();
                list.add(location.getLongitude());
                list.add(location.getLatitude());
                object.put("geo", new JSONArray(list));
                object.put("bookId", getIntent().getStringExtra("book"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SocketRequest socketRequest = new SocketRequest(object, "sos", null);
            callSocket(socketRequest);
        }
    }

    /**
     * Only the first grant result is checked. On a grant for 103, the SOS dialog reopens so the
     * driver can tap call again. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /* check permission grant result */
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 103: {
                    /* show SOS dialog again */
                    onSOSClick();
                    break;
                }
                default: {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }
            }
        }
    }

    @Subscribe
    public void updatePaxLocation(ShareLocationEvent event) {
        // A timed-out share stores the timeout on the booking and shows the dot in grey at the
        // event's position, creating it if needed.
        if (event == null || event.isTimeOut()) {
            if (!event.getBookId().equals(booking.getBookId())) return;
            /* update book info */
            booking.setShareTimeout(event.isTimeOut());
            LocalDataStore.getInstance(this).updateBook(booking);
            /* show grey dot for this case */
            if (shareMarker == null) {
                addShareLocationMarker(event.getGeo(), false);
            } else {
                shareMarker.setIcon(R.drawable.ic_greydot);
            }
        } else {
            /* update book info */
            if (event.getBookId().equals(booking.getBookId())) {
                booking.setShareLocation(event.isShareLocation());
                booking.setShareTimeout(event.isTimeOut());
                LocalDataStore.getInstance(this).updateBook(booking);
            }
            /* check book id */
            if (!event.getBookId().equals(booking.getBookId()) || !event.isShareLocation()) {
                if (shareMarker != null) {
                    shareMarker.remove();
                    shareMarker = null;
                }
                return;
            }
            /* get location */
            double lon = event.getGeo()[0];
            double lat = event.getGeo()[1];
            /* init share marker if not */
            if (shareMarker == null) {
                addShareLocationMarker(event.getGeo(), true);
            }
            /* set icon for this */
            shareMarker.setIcon(R.drawable.ic_bluedot);
            /* animate location of share marker */
            animateShareMarker(new LatLng(lat, lon));
        }
    }

    /**
     * Runs after the map loads. It draws the stored shared position of the booking, blue if the
     * share has not timed out and grey otherwise. Nothing is drawn unless the booking is sharing
     * its location.
     */
    private void showStoredShareLocation() {
        if (booking == null || !booking.isShareLocation()) return;
        startCountDownShareLocation();
        /* get location */
        double lon = booking.getGeo()[0];
        double lat = booking.getGeo()[1];
        // Example: isShareTimeout false gives isShared true and a blue dot.
        boolean isShared = !booking.isShareTimeout();
        /* draw share marker */
        addShareLocationMarker(booking.getGeo(), isShared);
        /* animate location of share marker */
        animateShareMarker(new LatLng(lat, lon));
    }
}
