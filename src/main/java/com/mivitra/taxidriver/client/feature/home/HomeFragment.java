/*
 * Driver home screen controller. onViewCreated defers map setup behind a delayed location lookup,
 * applies stored driver settings to the views and asks for banners. User actions usually fetch a
 * location through updateLocation and send a SocketRequest. The reply comes back through
 * onSocketResponse, whose handlers write LocalDataStore and then the views. Queue membership is
 * held in inQueue, timerBase, elapsedTime and queueTimer; onStop saves and pauses this state and
 * onStart restarts it. A hail may book in first (pendingHailing), then geocodes the position,
 * sends cabHailing, stores the returned booking and forwards a start-trip event.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogHelper;
import unnamed.CurrencyNumberUtils;
import unnamed.SchedulerTransformer;
import unnamed.RequestJsonBuilder;
import unnamed.QueueAdapter;
import unnamed.ConfigChangedEvent;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import unnamed.MapApiClient;
import unnamed.MapApiCallback;
import unnamed.ConfigManager;
import unnamed.MapMarker;
import unnamed.ApiResponse;
import unnamed.SearchResultResponse;
import unnamed.BaseDriverActivity;
import unnamed.BaseFragment;
import unnamed.ActionEvent;
import unnamed.SocketRequest;
import unnamed.DeviceDb;
import unnamed.LocalDataStore;
import unnamed.BannerResponse;
import unnamed.Banner;
import unnamed.QueueItem;
import unnamed.ServiceConverter;
import unnamed.Booking;
import unnamed.DriverStatus;
import unnamed.VehicleInfo;
import unnamed.RequestResult;

/**
 * Home screen for a driver: shows the map with the driver marker, the book-in/book-off switch, car
 * hailing, stand queues and rotating banner ads. Nearly all server traffic goes out as
 * SocketRequest objects, and the replies come back through onSocketResponse keyed by action name.
 */
public class HomeFragment extends BaseFragment
{
    // UI binding
    @BindView(R.id.btnStandQueue) Button btnStandQueue;
    @BindView(R.id.btnHailing) ImageButton btnHailing;
    @BindView(R.id.tvPosition) TextView tvPosition;
    /**
     * Its text is overwritten on each tick by updateElapsedTime with an hours:minutes string, not
     * the default chronometer format.
     */
    @BindView(R.id.tvDuration) Chronometer tvDuration;
    @BindView(R.id.llQueue) LinearLayout llQueue;
    @BindView(R.id.llDuration) LinearLayout llDuration;
    @BindView(R.id.llGoneInHome) LinearLayout llGoneInHome;
    @BindView(R.id.btnSelectCar) Button btnSelectCar;
    @BindView(R.id.tvCarTypeHome) TextView tvCarTypeHome;
    @BindView(R.id.tvPlateNumberHome) TextView tvPlateNumberHome;
    @BindView(R.id.viewHeadingHome) View viewHeadingHome;

    /**
     * Filled by the injection adapter. applyDriverStatus and the book-in/book-off handlers set the
     * title and background colour through it.
     */
    @Inject ActionBar actionBar;

    /**
     * Created lazily by getGeoCodingClient and cleaned in onDestroy; stays null if no hail is
     * attempted.
     */
    private MapApiClient geoCodingService;

    /**
     * Single thread that runs queueRefreshTask once a minute; the returned future is kept in
     * queueTimer so startQueueTimer and cancelQueueTimer can replace or stop it.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> queueTimer;
    // The scheduler is shut down in onDestroy.

    private long timerBase;
    /**
     * Set when a hail is started while booked off. The next successful bookIn reply then continues
     * into geocoding and the hail; a failed cabHailing or bookIn reply clears it.
     */
    boolean pendingHailing;
    /**
     * Booking built from the geocoded pickup before cabHailing is sent; a code-1 reply fills in
     * its id, tip, status and services.
     */
    private Booking hailingBook;
    /**
     * Position sent for geocoding in the current hail attempt.
     */
    Location hailingLocation;

    /**
     * Marker wrapper created on the first fix by updateCurrentLocation or moveDriverMarker; after
     * that it is only moved and given a new icon.
     */
    private MapMarker<Object> driverMarker;

    private QUpMap map;

    /**
     * Request code shared by the calendar and phone-call permission requests.
     */
    private final int requestCode = 102;
    /**
     * Banner overlay attached to the activity window by addAdsView; null whenever no overlay is
     * attached.
     */
    private RelativeLayout adsView = null;
    private BannerRotator bannerRotator;

    /**
     * Last marker animation, kept so that a new fix can cancel one still running and avoid two
     * animators driving the marker position.
     */
    private AnimatorSet markerAnimator;
    private MenuItem bookInMenuItem;
    /**
     * Set in onStop so that onStart knows to restart the timers; it is false on the first start,
     * when applyDriverConfig has already started them.
     */
    private boolean wasStopped;

    @Override
    public int getLayoutResId()
    {
        return R.layout.home_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        map = (QUpMap) ButterKnife.findById(view, R.id.map);
        // Map setup waits for callAfterDelay and then a location lookup; mapReady stays false
        // until the map reports onMapLoaded.
        callAfterDelay(() -> initMapAtCurrentLocation());
        setHasOptionsMenu(true);

        Activity activity = getActivity();

        LocalDataStore settings = LocalDataStore.getInstance(activity);
        VehicleInfo vehicle = settings.getVehicle();
        // With no stored vehicle the car labels keep their layout text.
        if (vehicle != null)
        {
            String plateNumber = vehicle.getPlateNumber();
            String carType = vehicle.getType();
            if (!TextUtils.isEmpty(carType))
            {
                // Example: type "Sedan" and plate "AB123" are shown as "Sedan - AB123".
                tvCarTypeHome.setText(String.format("%s - %s", carType, plateNumber));
            }
            // A non-empty plate switches the label and button to continue-or-choose-another
            // wording.
            if (!TextUtils.isEmpty(plateNumber))
            {
                tvPlateNumberHome.setText(getString(R.string.continue_select));
                btnSelectCar.setText(getString(R.string.select_dif_car));
            }
        }
        view.findViewById(R.id.tvToolbar).setVisibility(View.GONE);
        llGoneInHome.setVisibility(View.GONE);
        // Asked again on each view creation while the permission is not granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, requestCode);
        }

        // applyDriverConfig may finish the activity and open the car picker when no plate is
        // stored; loadBanners still runs afterwards.
        applyDriverConfig();
        loadBanners();
    }

    /**
     * Sends getBannerAds only when banners are switched on in settings, and the reply goes to
     * handleBannerAds. Mode 14 is the same mode that requestDriverBalance sets.
     */
    private void loadBanners()
    {
        final LocalDataStore settings = LocalDataStore.getInstance(getActivity());
        if (settings.isAddBannersOn()) {
            SocketRequest message = new SocketRequest("getBannerAds", this);
            message.setMode(14);
            sendRequest(message);
        }
    }

    /**
     * Single entry point for replies to every SocketRequest this fragment sends with itself as
     * listener; the action string chosen when sending selects the handler.
     */
    @Override
    public void onSocketResponse(String action, RequestResult response)
    {
        // Failed replies are dropped for every action, and a pending hailing attempt is ended.
        // BaseFragment's error toast closes the progress dialog opened for that request.
        if (!response.isSuccess())
        {
            // Example: a failed bookIn with pendingHailing false leaves the hail flags alone,
            // because that book-in came from the menu and not from a hail.
            if ("cabHailing".equals(action) || ("bookIn".equals(action) && pendingHailing))
            {
                pendingHailing = false;
                BaseDriverActivity.isProcessingHailing = false;
            }
            return;
        }
        switch (action)
        {
            case "bookIn":
                DialogHelper.closeMessage();
                handleBookInResult(response.getModel());
                break;
            case "bookOff":
                DialogHelper.closeMessage();
                handleBookOffResult(response.getModel());
                break;
            // A location reply only starts a fresh local lookup through refreshDriverLocation.
            case "location":
                refreshDriverLocation();
                break;
            case "cabHailing":
                DialogHelper.closeMessage();
                handleCabHailingResult(response.getModel());
                break;
            case "getListQueue":
                DialogHelper.closeMessage();
                handleQueueList(response.getModel());
                break;
            case "joinQueue":
                DialogHelper.closeMessage();
                handleJoinQueueResult(response.getModel());
                break;
            case "leaveQueue":
                DialogHelper.closeMessage();
                handleLeaveQueueResult(response.getModel());
                break;
            case "getPosition":
                // getPosition replies come from the scheduled queue refresh and can arrive when no
                // activity is attached, so the text is set only while one is present. The model is
                // cast to String.
                if (getActivity() != null)
                {
                    String position = (String) response.getModel();
                    tvPosition.setText(getString(R.string.position, position));
                }
                break;
            case "getBannerAds":
                handleBannerAds(response.getModel());
                break;
            case "checkDriverBalance":
                // The model is cast to JSONObject; showDepositWarning reads its fields and catches
                // any failure.
                showDepositWarning((JSONObject) response.getModel());
                break;
        }
    }

    /**
     * show warning when driver's out of money
     * @param clientData response
     */
    private void showDepositWarning(JSONObject clientData)
    {
        try
        {
            Activity activity = getActivity();
            // Returns without a dialog when no activity is attached or code is true; a missing key
            // throws JSONException, which the catch below swallows.
            if (activity == null || clientData.getBoolean("code"))
            {
                return;
            }
            String zoneCurrency = clientData.getString("zoneCurrencyISO");
            JSONArray jsonArrDeposit = clientData.getJSONObject("driverDeposit").getJSONArray("valueByCurrencies");
            int sizeDeposit = jsonArrDeposit.length();
            String value = CurrencyNumberUtils.roundNumber(zoneCurrency, 0);
            // Picks the deposit entry that matches the zone's currency. If none matches, the
            // balance is shown as zero.
            for (int i=0; i < sizeDeposit; i++)
            {
                JSONObject objDeposit = jsonArrDeposit.getJSONObject(i);
                String currencyISO = objDeposit.getString("currencyISO");
                if (zoneCurrency.equals(currencyISO))
                {
                    String valueStr = objDeposit.getString("value");
                    // An empty value string counts as 0. A non-numeric one throws
                    // NumberFormatException, which the Throwable catch swallows, and no dialog is
                    // shown.
                    double valueDeposit = (!TextUtils.isEmpty(valueStr)) ? Double.parseDouble(valueStr) : 0;
                    value = CurrencyNumberUtils.roundNumber(zoneCurrency, valueDeposit);
                    break;
                }
            }
            // The second button calls openBalanceCheck, which forwards ActionEvent 10 to the host
            // activity.
            DialogHelper.showMessageConfirm(activity, getString(R.string.cash_run_out, value), R.string.close, R.string.check_balance, () -> openBalanceCheck());
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    private void openBalanceCheck()
    {
        ActionEvent event = new ActionEvent(10);
        forwardToActivity(event);
    }

    /**
     * Handle banner ads
     */
    private void handleBannerAds(Object model)
    {
        BannerResponse response = BannerResponse.get(model);
        // Banners are saved and the overlay shown only for a non-empty list; an empty reply does
        // not touch stored banners or an overlay already shown.
        if (response.getResponse() != null && !response.getResponse().isEmpty())
        {
            LocalDataStore.getInstance(getActivity()).addBanners(response);
            // addAdsView does nothing if an overlay already exists, no activity is attached, or
            // ads were closed.
            addAdsView();
        }
    }

    /**
     * apply Driver's Configuration
     */
    private void applyDriverConfig()
    {
        // Mirrors stored flags in the views. Status 1 is treated as available (queue allowed,
        // divider-coloured heading) and any other value as unavailable. A missing plate sends the
        // driver to the car picker instead.
        Activity activity = getActivity();
        LocalDataStore settings = LocalDataStore.getInstance(activity);
        if (!TextUtils.isEmpty(settings.getPlateNumber()))
        {
            //check status
            int status = settings.getStatusDriver();
            //check car hailing
            if (settings.getCarHailing())
            {
                btnHailing.setVisibility(View.VISIBLE);
            }
            else
            {
                btnHailing.setVisibility(View.GONE);
            }
            //check stand in queue
            if ((status == 1) && settings.getStandInQueue())
            {
                llQueue.setVisibility(View.VISIBLE);
            }
            else
            {
                llQueue.setVisibility(View.GONE);
            }
            //check joined queue
            if (settings.isJoinedQueue())
            {   //joined
                tvPosition.setVisibility(View.VISIBLE);
                llDuration.setVisibility(View.VISIBLE);
                tvPosition.setText(getString(R.string.position, settings.getPosition()));
                btnStandQueue.setText(getString(R.string.leave_queue));
                inQueue = true;
                // The stored time is used directly as a Chronometer base, so it has to be on the
                // elapsedRealtime clock; 0 makes startElapsedTimer count from now.
                timerBase = settings.getTime();
                startElapsedTimer();
                startQueueTimer();
            }
            else
            {
                resetQueueState();
            }
            if (status == 1)
            {
                // change color heading
                if (findViewFromActivity(R.id.viewHeading) != null)
                {
                    findViewFromActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.colorDivider));
                }
            }
            else
            {
                // change color heading
                if (findViewFromActivity(R.id.viewHeading) != null)
                {
                    findViewFromActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.grey));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.grey));
                }
            }
        }
        else
        {
            // No plate means no car has been chosen. SelectCarActivity opens with argument 1 and
            // this activity finishes, so the rest of the setup is skipped.
            Intent intent = SelectCarActivity.getIntent(activity, 1);
            startActivity(intent);
            activity.finish();
        }
    }

    @Subscribe
    public void changeConfigEvent(ConfigChangedEvent event)
    {   //apply driver's config after changed
        // Runs the whole config pass again, including the car-picker redirect if the plate has
        // been cleared.
        applyDriverConfig();
    }

    private void startElapsedTimer()
    {
        // timerBase 0 marks a fresh queue stay, so counting starts now; otherwise the chronometer
        // resumes from the stored base. Each tick updates elapsedTime, which onStop saves.
        if (timerBase != 0)
        {
            tvDuration.setBase(timerBase);
        }
        else
        {
            tvDuration.setBase(SystemClock.elapsedRealtime());
        }
        tvDuration.setOnChronometerTickListener(chronometer -> updateElapsedTime(chronometer));
        tvDuration.start();
    }

    private void updateElapsedTime(Chronometer chronometer)
    {
        // Example: base 1,000,000 ms and clock 1,185,000 ms give 185,000 ms, shown as 00:03.
        elapsedTime = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());
        tvDuration.setText(getTime(elapsedTime));
    }

    public String getTime(long timeRemaining)
    {
        // Seconds are dropped and hours are not capped at 24: 90,000,000 ms is 90,000 s, which
        // shows as 25:00. Locale.US keeps the digits ASCII.
        long totalSeconds = timeRemaining / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    private void loadQueueList()
    {
        updateLocation(location -> fetchQueueList(location));
    }

    private void fetchQueueList(Location curLocation)
    {
        Activity activity = getActivity();
        // A null location is reported as GPS being off. Otherwise a progress dialog opens, which
        // the getListQueue reply closes.
        if (curLocation != null)
        {
            DialogHelper.showProgress(activity);
            DeviceDb settings = DeviceDb.getInstance(activity);
            // The list request carries the fleet id from DeviceDb and the current coordinates; the
            // reply goes to handleQueueList.
            JSONObject clientData = RequestJsonBuilder.getJSONGetListQueue(settings.getFleetId(), curLocation.getLatitude(), curLocation.getLongitude());
            SocketRequest message = new SocketRequest(clientData, "getListQueue", this);
            sendRequest(message);
        }
        else
        {   //GPS is disable
            DialogHelper.showToast(activity, getString(R.string.gps_not_enable), true);
        }
    }

    private void joinQueueById(String queueId)
    {   //get current location
        // The location is looked up first; sendJoinQueue receives the queue id together with the
        // location the lookup returns.
        updateLocation(location -> sendJoinQueue(queueId, location));
    }

    private void sendJoinQueue(String queueId, Location current)
    {
        // A null location is taken to mean GPS is off, as in fetchQueueList.
        if (current == null)
        {
            DialogHelper.showToast(getActivity(), getString(R.string.gps_not_enable), true);
            return;
        }
        //show progress bar
        DialogHelper.showProgress(getActivity());
        // The reply goes to handleJoinQueueResult, which stores queue id and position only on code
        // 1.
        JSONObject clientData = RequestJsonBuilder.getJSONGetJoinQueue(queueId, current.getLatitude(), current.getLongitude());
        SocketRequest message = new SocketRequest(clientData, "joinQueue", this);
        sendRequest(message);
    }

    /**
     * request leave queue
     */
    private void sendLeaveQueue()
    {   //show progress bar
        DialogHelper.showProgress(getActivity());
        LocalDataStore settings = LocalDataStore.getInstance(getActivity());
        // Carries the stored queue id; local queue state is cleared only when the reply has code
        // 1.
        JSONObject clientData = RequestJsonBuilder.getJSONGetLeaveQueue(settings.getQueueId());
        SocketRequest message = new SocketRequest(clientData, "leaveQueue", this);
        sendRequest(message);
    }

    /**
     * get Queue Position
     */
    private void requestQueuePosition()
    {
        LocalDataStore settings = LocalDataStore.getInstance(getActivity());
        // Same payload builder and stored queue id as sendLeaveQueue, but sent under the
        // getPosition action. It runs on the scheduler thread through queueRefreshTask and opens
        // no progress dialog.
        JSONObject clientData = RequestJsonBuilder.getJSONGetLeaveQueue(settings.getQueueId());
        SocketRequest message = new SocketRequest(clientData, "getPosition", this);
        sendRequest(message);
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick()
    {
        refreshDriverLocation();
    }

    @OnClick(R.id.btnStandQueue)
    void onStandQueueClick()
    {
        if (!inQueue)
        {   //open list queue
            // showQueueDialog(null) falls through to loadQueueList because this flag is now set.
            // The list reply clears the flag and calls showQueueDialog again with the data, so an
            // empty result shows the empty-list message instead of looping.
            queueRequested = true;
            showQueueDialog(null);
        }
        else
        {
            // Leaving asks for confirmation first; local state changes only after the leaveQueue
            // reply arrives.
            DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_leave_queue, () -> sendLeaveQueue());
        }
    }

    /**
     * Location events from the bus are ignored until onMapLoaded sets mapReady. The first event
     * creates the marker with an icon matching the stored status, and later events animate it to
     * the new fix.
     */
    @Subscribe
    public void updateCurrentLocation(Location location)
    {
        try
        {
            if (mapReady)
            {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (driverMarker == null)
                {
                    int status = LocalDataStore.getInstance(getActivity()).getStatusDriver();
                    int icon = status == 1 ? R.drawable.ic_driver : R.drawable.ic_driver_un;
                    driverMarker = new MapMarker.MarkerBuilder<>().resId(icon).lat(latLng.latitude).lon(latLng.longitude).build();
                    Object marker = map.addMarker(driverMarker);
                    driverMarker.setMarker(marker);
                }
                LatLng center = map.target();
                // The camera follows only when the map centre is within 0.002 degrees of the fix
                // on both axes; a centre panned farther away stays where it is. Example: centre
                // latitude 10.000 and fix 10.001 differ by 0.001, so the camera recentres.
                if ((Math.abs(center.latitude - latLng.latitude) < .002) && (Math.abs(center.longitude - latLng.longitude) < .002))
                {
                    map.newLatLngZoom(latLng, true);
                }
                animateMarker(driverMarker.getMarker(), latLng.latitude, latLng.longitude);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnHailing)
    void onHailingClick()
    {
        Activity activity = getActivity();
        LocalDataStore settings = LocalDataStore.getInstance(activity);
        // With a forced hardware meter no hail is sent from here. Only a message is shown, chosen
        // by whether a meter connection is reported (connection state 3 or the Bluetooth meter
        // app's flag).
        if (settings.getHardwareMeter() && settings.isForceMeter())
        {   // hardware meter
            if ((getHardwareConnectionState() == 3) || BtMeterApplication.getAppInstance().isMeterConnected())
            {
                DialogHelper.showMessage(activity, R.string.printer_connect_start_trip);
            }
            else
            {
                DialogHelper.showMessage(activity, R.string.printer_not_connect_start_trip);
            }
        }
        else
        {
            // Otherwise confirming calls processHailingCab(true), which skips the book-in step.
            DialogHelper.showMessageConfirm(activity, R.string.confirm_cab_hailing, () -> confirmHailing());
        }
    }

    private void confirmHailing()
    {
        processHailingCab(true);
    }

    public void processHailingCab(boolean goOn)
    {
        // goOn true never books in first; goOn false with stored status 2 books in and resumes the
        // hail from handleBookInResult.
        updateLocation(location -> hailAtLocation(goOn, location));
    }

    private void hailAtLocation(boolean goOn, Location current)
    {
        if (current != null)
        {
            // Set before any request goes out. Failed cabHailing or pending bookIn replies, the
            // geocode error callbacks and a code-1 cabHailing reply clear it.
            BaseDriverActivity.isProcessingHailing = true;
            LocalDataStore settings = LocalDataStore.getInstance(getActivity());
            // Example: status 2 with goOn false sends bookIn and sets pendingHailing; status 1, or
            // goOn true, goes straight to geocoding.
            if ((settings.getStatusDriver() == 2) && !goOn)
            {
                pendingHailing = true;
                SocketRequest message = new SocketRequest("bookIn", this);
                sendRequest(message);
            }
            else
            {
                geoCodeAndHail(current);
            }
        }
        else
        {   //GPS is disable
            DialogHelper.showMessage(getActivity(), R.string.error_car_hailing_no_gps);
        }
    }

    /**
     * Moves the marker over 1 s at constant speed. The value type follows the map SDK that created
     * the marker, because the animator must pass the marker's own LatLng class to its setter.
     */
    public void animateMarker(final Object marker, final double lat, final double lng)
    {
        ObjectAnimator markerAnim;
        if (marker instanceof Marker)
        {
            LatLng latLng = new LatLng(lat, lng);
            // ObjectAnimator calls the marker's position setter by reflection; with a single
            // target value it takes the start from the marker's current position.
            markerAnim = ObjectAnimator.ofObject(marker, "position", latLngEvaluator(), latLng);
        }
        else
        {
            // Any marker that is not a Google Marker is animated with the other map SDK's LatLng
            // type and evaluator.
            com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(lat, lng);
            markerAnim = ObjectAnimator.ofObject(marker, "position", tencentLatLngEvaluator(), latLng);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(markerAnim);
        if ((markerAnimator != null) && markerAnimator.isRunning())
        {
            markerAnimator.cancel();
        }
        markerAnimator = animatorSet;
        markerAnimator.start();
    }

    @SuppressWarnings("NullableProblems")
    private TypeEvaluator<LatLng> latLngEvaluator()
    {
        // Both evaluators delegate to the interpolateLatLng overload for their type.
        return (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
    }

    @SuppressWarnings("NullableProblems")
    private TypeEvaluator<com.tencent.tencentmap.mapsdk.maps.model.LatLng> tencentLatLngEvaluator()
    {
        return (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The item is kept so that the book-in and book-off handlers can swap its icon; the stored
        // status sets the first icon and title.
        inflater.inflate(R.menu.book_in_menu, menu);
        bookInMenuItem = menu.findItem(R.id.action_bookIn);
        LocalDataStore settings = LocalDataStore.getInstance(getActivity());
        applyDriverStatus(settings.getStatusDriver());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe
    public void onDriverUpdateStatus(DriverStatus operation)
    {
        // Status 2 from the bus ends queueing: the toast is skipped when isIgnoreJob is set, the
        // queue panel is hidden and local queue state is reset before the unavailable styling is
        // applied.
        if (operation.getStatus() == 2)
        {
            if (!operation.isIgnoreJob())
            {
                DialogHelper.showToast(getActivity(), R.string.end_shift, true);
            }
            llQueue.setVisibility(View.GONE);
            resetQueueState();
        }
        applyDriverStatus(operation.getStatus());
    }

    private void applyDriverStatus(int status)
    {
        // Status 1 gets the available styling (power-off icon, primary colour, ic_driver marker)
        // and every other value the unavailable one. Only the UI changes; the status is not stored
        // here.
        if (status == 1)
        {
            if (bookInMenuItem != null)
            {
                bookInMenuItem.setIcon(R.drawable.btn_power_off);
            }
            actionBar.setTitle(R.string.available);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
            if (driverMarker != null)
            {
                driverMarker.setIcon(R.drawable.ic_driver);
            }
            if (findViewFromActivity(R.id.viewHeading) != null)
            {
                findViewFromActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
                viewHeadingHome.setBackgroundColor(getColor(R.color.colorDivider));
            }
        }
        else
        {
            if (bookInMenuItem != null)
            {
                bookInMenuItem.setIcon(R.drawable.btn_power_on);
            }
            actionBar.setTitle(R.string.notAvailable);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.grey)));
            if (driverMarker != null)
            {
                driverMarker.setIcon(R.drawable.ic_driver_un);
            }
            if (findViewFromActivity(R.id.viewHeading) != null)
            {
                findViewFromActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.grey));
                viewHeadingHome.setBackgroundColor(getColor(R.color.grey));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_bookIn:
                Activity context = getActivity();
                LocalDataStore settings = LocalDataStore.getInstance(context);
                // Status 1 books off, with a confirmation only while queued. Status 2 books in
                // with pendingHailing cleared, so the reply does not start a hail. Any other
                // status shows only an error toast.
                switch (settings.getStatusDriver())
                {
                    case 1:
                        if (inQueue)
                        {
                            DialogHelper.showMessageConfirm(context, R.string.confirm_book_off, () -> sendBookOff());
                        }
                        else
                        {
                            sendBookOff();
                        }
                        break;
                    case 2:
                        DialogHelper.showProgress(context);
                        pendingHailing = false;
                        SocketRequest message = new SocketRequest("bookIn", this);
                        sendRequest(message);
                        break;
                    default:
                        DialogHelper.showToast(context, getString(R.string.book_off_error), true);
                        break;
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendBookOff()
    {
        DialogHelper.showProgress(getActivity());
        SocketRequest message = new SocketRequest("bookOff", this);
        sendRequest(message);
    }

    private LatLng interpolateLatLng(float fraction, LatLng startValue, LatLng endValue)
    {
        // Each axis is blended linearly. Example: start 10.0, end 10.4 and fraction 0.25 give 10.0
        // + 0.4 × 0.25 = 10.1.
        double latitudeNow = ((endValue.latitude - startValue.latitude) * fraction) + startValue.latitude;
        double longitudeNow = ((endValue.longitude - startValue.longitude) * fraction) + startValue.longitude;
        return new LatLng(latitudeNow, longitudeNow);
    }

    private com.tencent.tencentmap.mapsdk.maps.model.LatLng interpolateLatLng(float fraction,
                                                                              com.tencent.tencentmap.mapsdk.maps.model.LatLng startValue,
                                                                              com.tencent.tencentmap.mapsdk.maps.model.LatLng endValue)
    {
        // Same arithmetic as the Google LatLng overload, producing the other SDK's type.
        double latitudeNow = ((endValue.latitude - startValue.latitude) * fraction) + startValue.latitude;
        double longitudeNow = ((endValue.longitude - startValue.longitude) * fraction) + startValue.longitude;
        return new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latitudeNow, longitudeNow);
    }

    private void handleBookInResult(Object body)
    {
        // The model must be an Integer. 1 is handled as booked in, 2 shows error_over_shift, and
        // anything else a generic error.
        switch ((int) body)
        {
            case 1:
                if (driverMarker != null)
                {
                    driverMarker.setIcon(R.drawable.ic_driver);
                }
                Activity activity = getActivity();
                LocalDataStore settings = LocalDataStore.getInstance(activity);
                // The status is stored first, so later reads such as the marker icon choice in
                // moveDriverMarker see 1.
                settings.updateStatusDriver(1);
                actionBar.setTitle(R.string.available);
                bookInMenuItem.setIcon(R.drawable.btn_power_off);
                actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                if (findViewFromActivity(R.id.viewHeading) != null)
                {
                    findViewFromActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.colorDivider));
                }
                if (settings.getStandInQueue())
                {
                    llQueue.setVisibility(View.VISIBLE);
                }
                // A hail that was waiting on this book-in continues: the flag is cleared first,
                // then a fresh location is geocoded and the hail is sent.
                if (pendingHailing)
                {
                    pendingHailing = false;
                    updateLocation(location -> geoCodeAndHail(location));
                }
                break;
            case 2:
                DialogHelper.showToast(getActivity(), R.string.error_over_shift, true);
                break;
            default:
                DialogHelper.showToast(getActivity(), R.string.book_off_error, true);
                break;
        }
    }

    /**
     * Get geo code client
     * @return geo coding client
     */
    private MapApiClient getGeoCodingClient()
    {
        Activity activity = getActivity();
        // Built once from ConfigManager's China flag and DeviceDb's server location, fleet id and
        // map token; later calls reuse it even if those settings change, until onDestroy cleans
        // it.
        if (geoCodingService == null)
        {
            ConfigManager configManager = ConfigManager.getInstance(activity);
            DeviceDb settings = DeviceDb.getInstance(activity);
            geoCodingService = new MapApiClient(configManager.isInChina(),
                    settings.getServerLocation(),
                    settings.getFleetId(),
                    settings.getTokenMap(),
                    "YOUR_APP_ID",
                    getGoogleKey());
        }
        return geoCodingService;
    }

    private void geoCodeAndHail(Location location)
    {
        try
        {

            DialogHelper.showProgress(getActivity());
            hailingLocation = location;
            // The position is sent as a "lat,lng" string, for example 10.5 and 106.7 become
            // "10.5,106.7". Only the success callback sends cabHailing; the other three clear
            // isProcessingHailing and report the error.
            getGeoCodingClient().geoCoding(hailingLocation.getLatitude() + "," + hailingLocation.getLongitude(), new MapApiCallback()
            {
                @Override
                public void onResponse(ApiResponse message) {
                    try
                    {

                        // The search detail of the geocode result becomes the pickup of a new
                        // Booking, and that booking's JSON is the cabHailing payload.
                        SearchResultResponse geocodeResponse = (SearchResultResponse) message;
                        hailingBook = new Booking();
                        hailingBook.setPickup(geocodeResponse.getSearchDetail());
                        JSONObject clientData = new JSONObject(hailingBook.toJson());
                        SocketRequest message_request = new SocketRequest(clientData, "cabHailing", HomeFragment.this);
                        sendRequest(message_request);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorCode) {
                    BaseDriverActivity.isProcessingHailing = false;
                    DialogHelper.showMessage(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + errorCode);
                }

                @Override
                public void onAuthError() {
                    BaseDriverActivity.isProcessingHailing = false;
                    ((BaseDriverActivity) getActivity()).getMapToken();
                    DialogHelper.showMessage(getActivity(), getString(R.string.server_unavailable) + "401");
                }

                @Override
                public void onNetworkError() {
                    BaseDriverActivity.isProcessingHailing = false;
                    DialogHelper.showToast(getActivity(), R.string.no_connection, false);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void handleBookOffResult(Object body)
    {
        // A value other than 1 leaves the status unchanged. A value of 1 stores status 2, applies
        // the unavailable styling and clears queue state, since the queue panel is only shown with
        // status 1.
        if ((int) body != 1)
        {
            DialogHelper.showToast(getActivity(), R.string.book_off_error, true);
        }
        else
        {
            if (driverMarker != null)
            {
                driverMarker.setIcon(R.drawable.ic_driver_un);
            }
            LocalDataStore settings = LocalDataStore.getInstance(getActivity());
            settings.updateStatusDriver(2);
            actionBar.setTitle(R.string.notAvailable);
            bookInMenuItem.setIcon(R.drawable.btn_power_on);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.grey)));
            if (findViewFromActivity(R.id.viewHeading) != null)
            {
                findViewFromActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.grey));
                viewHeadingHome.setBackgroundColor(getColor(R.color.grey));
            }
            llQueue.setVisibility(View.GONE);
            resetQueueState();
        }
    }

    /**
     * True from a successful join, or a restored joined state, until resetQueueState. It decides
     * between leave and join on the queue button and gates the refresh restart in onStart.
     */
    private boolean inQueue;

    // periodically refreshes the driver's position in the queue
    private Runnable queueRefreshTask = () -> requestQueuePosition();

    /**
     * False until onMapLoaded; the location handlers skip marker and camera work while it is
     * false.
     */
    private boolean mapReady;

    private void refreshDriverLocation()
    {
        updateLocation(location -> updateDriverPosition(location));
    }

    /**
     * Makes the balance check run only for the first non-null location handled by this fragment
     * instance.
     */
    private boolean balanceChecked;

    private void updateDriverPosition(Location location)
    {
        if (location == null)
        {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Map moves wait for mapReady, but the one-time balance check is sent either way.
        if (mapReady)
        {
            moveDriverMarker(latLng);
        }
        if (!balanceChecked)
        {
            balanceChecked = true;
            requestDriverBalance(latLng);
        }
    }

    /**
     * get driver's balance
     * @param driverGeo driver location
     */
    private void requestDriverBalance(LatLng driverGeo)
    {
        // Sent only when deduction display is enabled. The geo array is in GeoJSON order,
        // longitude before latitude: latitude 10.7 and longitude 106.6 become [106.6, 10.7].
        if (LocalDataStore.getInstance(getActivity()).isShowDriverDeduc())
        {
            JSONObject params = new JSONObject();
            try
            {
                JSONArray geojson = new JSONArray();
                geojson.put(driverGeo.longitude);
                geojson.put(driverGeo.latitude);
                params.put("geo", geojson);
            }
            catch (JSONException ignored)
            {
                ignored.printStackTrace();
            }
            SocketRequest message = new SocketRequest(params, "checkDriverBalance", this);
            message.setMode(14);
            sendRequest(message);
        }
    }

    private void moveDriverMarker(LatLng latLng)
    {
        // Recentres the camera, passing false where updateCurrentLocation passes true, and then
        // moves or creates the marker without animation.
        map.newLatLngZoom(latLng, false);
        if (driverMarker != null)
        {
            driverMarker.setPosition(latLng.latitude, latLng.longitude);
        }
        else
        {
            int status = LocalDataStore.getInstance(getActivity()).getStatusDriver();
            int icon = status == 1 ? R.drawable.ic_driver : R.drawable.ic_driver_un;
            driverMarker = new MapMarker.MarkerBuilder<>().resId(icon).lat(latLng.latitude).lon(latLng.longitude).build();
            Object marker = map.addMarker(driverMarker);
            driverMarker.setMarker(marker);
        }
    }

    private void initMapAtCurrentLocation()
    {
        // Cleared before the asynchronous lookup, so location events that arrive while the map is
        // being set up again leave it alone.
        mapReady = false;
        updateLocation(location -> initMap(location));
    }
    private void initMap(Location location)
    {
        // The lookup can finish after the fragment has been removed; nothing is initialised then.
        if (!isAdded())
        {
            return;
        }
        // A null location is passed on, so map.initialize receives null as its start position.
        LatLng latLng = (location != null) ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
        map.initialize(getChildFragmentManager(), LocalDataStore.getInstance(getActivity()).isSwitchMap(), latLng, new QUpMap.MapListener()
        {
            @Override
            public void onMapLoaded()
            {
                // Location handlers may draw only from this point. The built-in location layer and
                // rotation gestures are turned off, then a first fix is requested to place the
                // custom marker.
                mapReady = true;
                map.setMyLocationEnabled(false);
                map.setRotateGesturesEnabled(false);
                map.setOnMarkerClickListener();
                refreshDriverLocation();
            }

            @Override
            public void onEnableClick(boolean enabled)
            {

            }

            @Override
            public void onRequest()
            {

            }
        });
    }

    /**
     * Set when the driver asks to join. It lets the next getListQueue reply open the dialog and is
     * cleared there, so a later reply does not open it again.
     */
    private boolean queueRequested;
    /**
     * Milliseconds in the queue as of the last chronometer tick; saved in onStop and zeroed on
     * join or reset.
     */
    private long elapsedTime = 0;

    /**
     * remove ads view
     */
    public void removeAdsView()
    {
        // The ads view is torn down and detached from the window, even when a failed image load
        // has hidden it.
        if (adsView != null)
        {
            adsView.setVisibility(View.GONE);
            // The overlay was added to the activity window, so it is removed from whatever parent
            // holds it and not from this fragment's layout.
            if (adsView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) adsView.getParent()).removeView(adsView);
            }
            // Rotation is stopped so the interval no longer loads images into the removed view.
            if (bannerRotator != null)
            {
                bannerRotator.stopRotation();
            }
            bannerRotator = null;
            adsView = null;
        }
    }

    /**
     * add ads view
     */
    @SuppressLint("InflateParams")
    public void addAdsView() {
        // Only one overlay at a time; a call while one exists does nothing.
        if (adsView == null)
        {
            Activity activity = getActivity();
            if (activity == null)
            {
                return;
            }
            final List<Banner> banners = LocalDataStore.getInstance(activity).getBanners();
            // isShowAdd is a static flag that closeAds clears, so after a close this method
            // returns here until something sets the flag again.
            if (!BaseDriverActivity.isShowAdd)
            {
                return;
            }
            adsView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.ads_home_view, null, false);
            adsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView imvAds = adsView.findViewById(R.id.imvAds);
            ImageButton btnClose = adsView.findViewById(R.id.btnClose);
            RelativeLayout parent = adsView.findViewById(R.id.llParent);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
            // The banner container is pinned to the bottom of the overlay, and the overlay is
            // added full-width over the activity's content.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
            activity.getWindow().addContentView(adsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (bannerRotator == null) {
                bannerRotator = new BannerRotator(imvAds, banners);
            }
            bannerRotator.startRotation();
            // The close button clears isShowAdd before removing the overlay, so new banner replies
            // do not bring it back.
            btnClose.setOnClickListener(v -> closeAds(v));
        }
    }

    private void closeAds(View view) {
        BaseDriverActivity.isShowAdd = false;
        removeAdsView();

    }

    @Override
    public void onDestroyView()
    {
        // The overlay lives in the activity window, so it is removed here; otherwise it would stay
        // after this fragment's views are gone.
        removeAdsView();
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (map != null)
        {
            map.onResume();
        }
        try
        {
            Activity activity = getActivity();
            if (activity == null)
            {
                return;
            }
            DeviceDb settings = DeviceDb.getInstance(activity);
            // An expired access token makes the host, cast to QUpMainActivity, fetch a new one; a
            // failing cast or any other Throwable is caught and ignored.
            if (settings.isAccessTokenExpired())
            {
                ((QUpMainActivity) activity).getAccessToken();
            }
        }
        catch (Throwable ex)
        {
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Timers restart only after a real stop. The chronometer resumes from the timerBase
        // computed in onStop, and the position refresh starts only while queued.
        if (wasStopped)
        {
            startElapsedTimer();
            if (inQueue)
            {
                startQueueTimer();
            }
        }
        wasStopped = false;
    }

    @Override
    public void onStop()
    {
        tvDuration.stop();
        LocalDataStore settings = LocalDataStore.getInstance(getActivity());
        // Saves the elapsed time with the current clock, then rebases so the chronometer continues
        // from the same elapsed value. Example: 300,000 ms elapsed at clock 2,000,000 gives
        // timerBase 1,700,000.
        settings.updateDuration(elapsedTime, SystemClock.elapsedRealtime());
        timerBase = SystemClock.elapsedRealtime() - elapsedTime;
        wasStopped = true;
        // The minute refresh is off while the fragment is stopped; onStart schedules it again when
        // queued.
        cancelQueueTimer();
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        if (geoCodingService != null)
        {
            geoCodingService.clean();
        }
        // shutdownNow also interrupts a refresh in progress, and a shut-down executor rejects new
        // schedules, so no queue timer can start after this.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        if (map != null)
        {
            map.onPause();
        }
        super.onPause();
    }

    private void cancelQueueTimer()
    {
        if (queueTimer != null)
        {
            // cancel(true) may interrupt a running refresh; the field is nulled so later calls see
            // no timer.
            queueTimer.cancel(true);
            queueTimer = null;
        }
    }

    private void startQueueTimer()
    {
        cancelQueueTimer();
        // First position request after 100 ms, then every 60 s at a fixed rate; the earlier
        // schedule is cancelled first, so at most one periodic task exists.
        queueTimer = scheduler.scheduleAtFixedRate(queueRefreshTask, 100, 60000, TimeUnit.MILLISECONDS);
    }

    /**
     * handle list Queue
     *
     * @param body JSONArray
     */
    private void handleQueueList(Object body)
    {
        JSONArray queueArr = (JSONArray) body;
        List<QueueItem> list = null;
        // Gson turns the array text into QueueItem objects. A null or empty array leaves list
        // null, which showQueueDialog treats as nothing to show.
        if (queueArr != null && queueArr.length() > 0)
        {
            list = new Gson().fromJson(queueArr.toString(), new TypeToken<List<QueueItem>>()
            {
            }.getType());
        }
        if (queueRequested)
        {
            // The flag is cleared before showing, so an empty list gives the empty-list message
            // instead of another fetch. Replies that arrive without a request are dropped.
            queueRequested = false;
            showQueueDialog(list);
        }
    }

    private void showQueueDialog(List<QueueItem> list)
    {
        if (list != null && !list.isEmpty())
        {   //show list
            // One-element array so the click lambda can change the selection; it starts at 0,
            // matching the preselected first item.
            final int[] queueSelected = new int[1]; // first is default
            Activity activity = getActivity();
            final QueueAdapter adapter = new QueueAdapter(activity, list);
            DialogHelper.getBuilder(activity).
                    setTitle(getString(R.string.queuing)).
                    setSingleChoiceItems(adapter, 0, (dialog, which) -> {
                        queueSelected[0] = which;
                        adapter.setSelectedIndex(which);
                    }).setPositiveButton(R.string.queue, (dialog, which) ->
            {
                dialog.cancel();
                // Joins the selected item's queue id; a null item skips the join.
                QueueItem queue = adapter.getItem(queueSelected[0]);
                if (queue != null)
                {
                    joinQueueById(queue.getId());
                }
            }).
                    setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel()).
                    create().show();
        }
        else
        {
            // queueRequested still set here means no list has been fetched yet for this request.
            if (queueRequested)
            {
                loadQueueList();
            }
            else
            {
                DialogHelper.showMessage(getActivity(), getString(R.string.list_queue_empty));
            }
        }
    }

    /**
     * handle car hailing response
     *
     * @param body JSONObject
     */
    private void handleCabHailingResult(Object body)
    {
        try
        {
            JSONObject clientData = (JSONObject) body;
            // Code 1 completes the hail: it fills the booking, stores it, clears queue membership
            // and the hailing flag, then picks up and forwards start-trip. Codes 2, 3, -1 and any
            // other only show a message.
            switch (clientData.getInt("code"))
            {
                case 1:
                    // success
                    Activity activity = getActivity();
                    LocalDataStore settings = LocalDataStore.getInstance(activity);
                    VehicleInfo vehicle = settings.getVehicle();
                    DeviceDb galsarenSettings = DeviceDb.getInstance(activity);
                    String fleetId = galsarenSettings.getFleetId();
                    // bookId and tip are read before the booking is stored; a missing key throws
                    // JSONException and nothing after it runs.
                    hailingBook.setBookId(clientData.getString("bookId"));
                    hailingBook.setTip(clientData.getDouble("tip"));
                    hailingBook.setIsStartTrip(true);
                    hailingBook.setStatus(3);
                    hailingBook.setVehicleType(vehicle.getType());
                    hailingBook.setFleetId(fleetId);
                    JSONObject requestObj = clientData.getJSONObject("request");
                    if (requestObj.has("serviceActive"))
                    {
                        hailingBook.setServiceActive(requestObj.getBoolean("serviceActive"));
                    }
                    if (requestObj.has("services"))
                    {
                        // services arrives as a string and is converted by ServiceConverter before
                        // it is set on the booking.
                        String serviceStr = requestObj.getString("services");
                        hailingBook.setServices(ServiceConverter.get(serviceStr));
                    }
                    // reset car setting for trip
                    BaseDriverActivity.carInfoTrip = null;
                    // reset queue
                    settings.setJoinQueue(false);
                    // Tracking and messages for this book id are cleared before the booking is
                    // added to the store.
                    settings.cleanTrackingAndMessage(hailingBook.getBookId());
                    settings.addBook(hailingBook);
                    BaseDriverActivity.isProcessingHailing = false;
                    // pickUp runs before the start-trip event is forwarded to the activity.
                    pickUp(hailingBook.getBookId());
                    //directly start trip
                    requestStartTrip();
                    break;
                case 2:
                    // driver is book off
                    DialogHelper.showMessage(getActivity(), R.string.driver_is_book_off);
                    break;
                case 3:
                    // driver is out zone
                    DialogHelper.showMessage(getActivity(), R.string.car_hailing_out_zone);
                    break;
                case -1:
                    // disable car-hailing
                    DialogHelper.showMessage(getActivity(), R.string.error_car_hailing_off);
                    break;
                default:
                    //show message
                    DialogHelper.showMessage(getActivity(), R.string.server_unavailable);
                    break;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * directly start Job after Car Hailing
     */
    private void requestStartTrip()
    {
        // ActionEvent 1 goes to the host activity; an exception there is only printed.
        ActionEvent event = new ActionEvent(1);
        try
        {
            forwardToActivity(event);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * handle join queue response
     *
     * @param body JSONObject
     */
    private void handleJoinQueueResult(Object body)
    {
        try
        {
            JSONObject clientData = (JSONObject) body;
            // Code 1 is the only success; 0 and any other code show the same failure message.
            switch (clientData.getInt("code"))
            {
                case 0:
                    //join queue fail
                    DialogHelper.showMessage(getActivity(), R.string.join_queue_fail);
                    break;
                case 1:
                    // join queue success
                    String position = clientData.getString("position");
                    inQueue = true;
                    // Zeroed so startElapsedTimer counts from now and not from an earlier stay.
                    timerBase = 0;
                    elapsedTime = 0;
                    tvPosition.setVisibility(View.VISIBLE);
                    llDuration.setVisibility(View.VISIBLE);
                    tvPosition.setText(getString(R.string.position, position));
                    btnStandQueue.setText(getString(R.string.leave_queue));
                    startElapsedTimer();
                    startQueueTimer();
                    Activity activity = getActivity();
                    LocalDataStore settings = LocalDataStore.getInstance(activity);
                    // The joined flag, queue id and position are stored so applyDriverConfig can
                    // read them back when the view is created again.
                    settings.updateOperation(true, clientData.getString("queueId"), position);
                    //show message joined
                    DialogHelper.showMessage(activity, String.format(getString(R.string.join_queue_ok), position));
                    break;
                default:
                    DialogHelper.showMessage(getActivity(), R.string.join_queue_fail);
                    break;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * handle leave queue response
     *
     * @param body JSONObject
     */
    private void handleLeaveQueueResult(Object body)
    {
        try
        {
            JSONObject clientData = (JSONObject) body;
            // Any code except 1 keeps the local queue state as it was.
            if (clientData.getInt("code") != 1)
            {
                DialogHelper.showMessage(getActivity(), R.string.server_unavailable);
            }
            else
            {
                resetQueueState();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void resetQueueState()
    {
        // Clears the in-memory queue state and the stored joined flag, and stops the chronometer
        // and the minute refresh. llQueue is not hidden here; the callers that change status hide
        // it themselves.
        inQueue = false;
        timerBase = 0;
        elapsedTime = 0;
        btnStandQueue.setText(getString(R.string.stand_in_queue));
        btnStandQueue.setVisibility(View.VISIBLE);
        tvPosition.setVisibility(View.GONE);
        llDuration.setVisibility(View.GONE);
        tvDuration.stop();
        cancelQueueTimer();
        LocalDataStore settings = LocalDataStore.getInstance(getActivity());
        settings.setJoinQueue(false);
    }

    /**
     * rotates the banner images of the ads view and handles clicks on them
     */
    class BannerRotator
    {
        /**
         * Banner most recently passed to Glide; clicks act on it even if its image has not
         * finished loading.
         */
        private Banner currentBanner;
        private Disposable rotation;
        /**
         * A failed image hides the overlay and the next loaded image shows it again; returning
         * false leaves Glide's own handling in place.
         */
        private RequestListener<String, GlideDrawable> loadListener = new RequestListener<String, GlideDrawable>()
        {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
            {
                if (adsView != null)
                {
                    adsView.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
            {
                if (adsView != null && getActivity() != null)
                {
                    adsView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        };
        /**
         * Index of the next banner to show; it wraps to 0 after the last one.
         */
        private int index = 0;
        private List<Banner> banners;
        private ImageView imageView;

        BannerRotator(ImageView imageView, List<Banner> banners)
        {
            this.banners = banners;
            this.imageView = imageView;
            imageView.setOnClickListener(view -> onBannerClick(view));
        }

        private void onBannerClick(View view)
        {
            FragmentActivity activity = getActivity();
            if (activity == null)
            {
                return;
            }
            // The action string picks the intent; any other action does nothing.
            switch (currentBanner.getAction())
            {
                case "Link to website":
                    try
                    {
                        // An unparsable link or a missing app to open it is caught and ignored.
                        Uri uri = Uri.parse(currentBanner.getTxtAction());
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case "Make a call":
                {
                    // Without CALL_PHONE the click only requests it, so the driver has to tap
                    // again after granting.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
                        return;
                    }
                    // The stored number is appended after "tel: " as it is.
                    String phoneUri = "tel: " + currentBanner.getTxtAction();
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneUri));
                    startActivity(intent);
                    break;
                }
                case "Send an email":
                {
                    // ACTION_SEND with the message/rfc822 type is shown through a chooser so the
                    // driver picks a mail app; subject and body start empty.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{currentBanner.getTxtAction()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.setType("message/rfc822");
                    startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                    break;
                }
                default:
                    break;
            }
        }

        void stopRotation()
        {
            // Does nothing when rotation never started or is already disposed.
            if (rotation != null && !rotation.isDisposed())
            {
                rotation.dispose();
            }
        }

        void startRotation()
        {
            // Ticks after 100 ms, then every 5 s; SchedulerTransformer sets the threads. Each tick
            // shows the next banner, and an error is printed and ends the rotation.
            rotation = Observable.interval(100L, 5000L, TimeUnit.MILLISECONDS).compose(SchedulerTransformer.apply())
                    .subscribe(tick -> showNextBanner(tick), Throwable::printStackTrace);
        }

        private void showNextBanner(Long tick)
        {
            FragmentActivity activity = getActivity();
            if (activity == null)
            {
                return;
            }
            // The URL is DeviceDb's image base plus the banner's relative url. Example with three
            // banners: successive ticks show 0, 1, 2, 0, and so on.
            String url = DeviceDb.getInstance(activity).getImageUrl() + banners.get(index).getUrl();
            // KeepBitmapTransform is applied, and it returns the bitmap unchanged.
            Glide.with((Activity) activity).load(url).listener(loadListener).transform(new BitmapTransformation[]{new KeepBitmapTransform(activity)}).into(imageView);
            currentBanner = banners.get(index);
            index++;
            if (index > banners.size() - 1)
            {
                index = 0;
            }
        }

        /**
         * returns the loaded bitmap unchanged
         */
        class KeepBitmapTransform extends BitmapTransformation
        {
            KeepBitmapTransform(Context context)
            {
                super(context);
            }

            @Override
            public Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight)
            {
                return bitmap;
            }

            @Override
            public String getId()
            {
                // Cache key Glide uses for results produced by this transformation.
                return "fixXHDPIDensity()";
            }
        }
    }
}
