/*
 * Shows a map with a marker at the driver's position and lets the driver open the plate-number
 * screen or recentre the map. When started with a from extra of 1, it first updates the stored
 * driver status, leaves the queue, shows a message and sends a bookOff socket request. After
 * creation it asks for the last location and initialises the map with it. Once the map reports
 * loaded, it requests the location again to place or move the marker; later location events slide
 * the marker with a one-second animation. The mapReady flag gates marker placement, and
 * animatorSet holds the single running animation.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;

import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import unnamed.LocalDataStore;
import unnamed.MapMarker;
import unnamed.RequestResult;
import unnamed.SocketRequest;

/**
 * Home screen
 */
public class SelectCarActivity extends BaseDriverActivity
{

    /**
     * Looked up in onCreate; onResume and onPause forward to it only when it is non-null.
     */
    private QUpMap mapView;
    /**
     * Created on the first location that reaches moveMarker or updateCurrentLocation. Its icon is
     * chosen once, from the driver status at that moment.
     */
    private MapMarker<Object> driverMarker;
    private AnimatorSet animatorSet;
    /**
     * Set false before map setup begins and true in onMapLoaded; moveMarker is skipped until then.
     */
    private boolean mapReady;

    public static Intent getIntent(Context context, int from)
    {
        Intent intent = new Intent(context, SelectCarActivity.class);
        // With CLEAR_TOP, an existing instance in the task becomes the target and the activities
        // above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing extra yields -1, so only an explicit 1 triggers the reset below.
            int from = intent.getIntExtra("from", -1);
            if (from == 1)
            {
                //set status OFF, not join queue
                LocalDataStore localDataStore = LocalDataStore.getInstance(this);
                localDataStore.updateStatusDriver(2);
                localDataStore.setJoinQueue(false);
                DialogHelper.showMessage(this, R.string.car_type_do_not_setup);
                callSocket(new SocketRequest("bookOff", this));
            }
        }
        mapView = findById(R.id.map);

        // Map setup is deferred through runDelayed rather than done directly in onCreate.
        runDelayed(() -> initMapAtCurrentLocation());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause()
    {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @OnClick(R.id.btnSelectCar)
    void onSelectCarClick()
    {
        startActivity(PlateNumberActivity.getIntent(this, 1));
    }

    private void initMapAtCurrentLocation()
    {
        mapReady = false;
        requestLastLocation(location -> initializeMap(location));
    }

    private void initializeMap(Location location)
    {
        // A null location leaves latLng null, and that null is passed on to mapView.initialize.
        LatLng latLng = null;
        if (location != null)
        {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
        LocalDataStore localDataStore = LocalDataStore.getInstance(this);
        // Setup continues in onMapLoaded; onRequest and onEnableClick do nothing here.
        mapView.initialize(getSupportFragmentManager(), localDataStore.isSwitchMap(), latLng, new QUpMap.MapListener() {
            @Override
            public void onMapLoaded() {
                mapReady = true;
                mapView.setMyLocationEnabled(false);
                mapView.setRotateGesturesEnabled(false);
                mapView.setOnMarkerClickListener();
                // Runs only after mapReady is set, so the location it requests can reach
                // moveMarker.
                refreshDriverLocation();
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onEnableClick(boolean status) {
            }
        });
    }

    void refreshDriverLocation()
    {
        requestLastLocation(location -> updateDriverPosition(location));
    }

    private void updateDriverPosition(Location location)
    {
        if (location != null)
        {
            LatLng currentState = new LatLng(location.getLatitude(), location.getLongitude());
            if (mapReady)
            {
                moveMarker(currentState);
            }
        }
    }

    private void moveMarker(LatLng currentState)
    {
        mapView.newLatLngZoom(currentState, false);
        if (driverMarker != null)
        {
            driverMarker.setPosition(currentState.latitude, currentState.longitude);
        }
        else
        {
            LocalDataStore localDataStore = LocalDataStore.getInstance(SelectCarActivity.this);
            // Status 1 picks ic_driver; any other value picks ic_driver_un.
            int res = localDataStore.getStatusDriver() == 1? R.drawable.ic_driver: R.drawable.ic_driver_un;

            driverMarker = new MapMarker.MarkerBuilder<>().resId(res).lat(currentState.latitude)
                    .lon(currentState.longitude).build();

            Object marker = mapView.addMarker(driverMarker);
            driverMarker.setMarker(marker);
        }
    }

    /**
     * Receives Location events through the bus. Unlike updateDriverPosition, it does not check
     * mapReady before adding the marker.
     */
    @Subscribe
    public void updateCurrentLocation(Location location)
    {
        try
        {
            LatLng currentState = new LatLng(location.getLatitude(), location.getLongitude());
            if (driverMarker == null)
            {
                LocalDataStore localDataStore = LocalDataStore.getInstance(SelectCarActivity.this);
                int res = localDataStore.getStatusDriver() == 1? R.drawable.ic_driver: R.drawable.ic_driver_un;

                driverMarker = new MapMarker.MarkerBuilder<>().resId(res).lat(currentState.latitude)
                        .lon(currentState.longitude).build();

                Object marker = mapView.addMarker(driverMarker);
                driverMarker.setMarker(marker);
            }
            // The camera follows only when it is already near the driver. With the target at
            // latitude 10.000 and a new position of 10.0015, the gap of 0.0015 is under 0.002, so
            // the camera moves. At 10.003 it stays, which leaves a map the user has panned alone.
            LatLng latLng = mapView.target();
            if (Math.abs(latLng.latitude - currentState.latitude) < 0.002 &&
                    Math.abs(latLng.longitude - currentState.longitude) < 0.002) {
                mapView.newLatLngZoom(currentState, true);
            }
            animateMarker(driverMarker.getMarker(), location.getLatitude(), location.getLongitude());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private LatLng interpolateLatLng(float fraction, LatLng a, LatLng b)
    {
        // Linear blend on each axis: fraction 0.25 from latitude 10 to 14 gives (14-10)*0.25+10 =
        // 11.
        double lat = (b.latitude - a.latitude) * fraction + a.latitude;
        double lng = (b.longitude - a.longitude) * fraction + a.longitude;
        return new LatLng(lat, lng);
    }

    private com.tencent.tencentmap.mapsdk.maps.model.LatLng interpolateLatLng(float fraction, com.tencent.tencentmap.mapsdk.maps.model.LatLng a, com.tencent.tencentmap.mapsdk.maps.model.LatLng b) {
        double lat = (b.latitude - a.latitude) * fraction + a.latitude;
        double lng = (b.longitude - a.longitude) * fraction + a.longitude;
        return new com.tencent.tencentmap.mapsdk.maps.model.LatLng(lat, lng);
    }

    public void animateMarker(Object myMarker, double lat, double lng)
    {
        ObjectAnimator anim;
        if (myMarker instanceof Marker) {
            final LatLng startPosition = new LatLng(lat, lng);
            // With a single value, the animator reads the start from the marker's getPosition and
            // writes each step through setPosition, so lat and lng are the end point.
            anim = ObjectAnimator.ofObject(myMarker, "position",
                    latLngEvaluator(), startPosition);
        } else {
            final com.tencent.tencentmap.mapsdk.maps.model.LatLng startPosition = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(lat, lng);
            anim = ObjectAnimator.ofObject(myMarker, "position",
                    getTencentEvaluator(), startPosition);
        }

        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.setDuration(1000);
        animatorSet1.setInterpolator(new LinearInterpolator());
        animatorSet1.play(anim);

        // A running previous animation is cancelled so two animators never write the marker
        // position at once.
        if(animatorSet != null && animatorSet.isRunning())
        {
            animatorSet.cancel();
        }

        animatorSet = animatorSet1;

        animatorSet.start();
    }

    /**
     * Evaluator for Google Maps LatLng values, used when the marker is a Marker.
     */
    private TypeEvaluator<LatLng> latLngEvaluator()
    {
        return (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
    }

    private TypeEvaluator<com.tencent.tencentmap.mapsdk.maps.model.LatLng> getTencentEvaluator()
    {
        return (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
    }

    @Override
    public void onSocketResponse(String name, RequestResult result)
    {
        // check status code / handle callback
        if (!result.isSuccess())
        {
            // Failed responses change nothing.
            return;
        }
        switch (name)
        {
            case "location":
                refreshDriverLocation();
                break;
            case "bookOff":
                // Repeats the local status update that onCreate made, this time after the server
                // accepts bookOff.
                LocalDataStore localDataStore = LocalDataStore.getInstance(SelectCarActivity.this);
                localDataStore.updateStatusDriver(2);
                localDataStore.setJoinQueue(false);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick()
    {
        refreshDriverLocation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.home_fragment;
    }
}
