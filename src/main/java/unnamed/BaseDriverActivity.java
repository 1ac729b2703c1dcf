/*
 * Base screen for the driver app's activities. It binds to QUPService for socket calls and
 * location, listens on an Otto bus for booking, connection, car, ride, location and meter events,
 * and turns them into fragment swaps on the main screen or into new activities. Socket requests
 * made before the service connects wait in pendingSocketRequests and are replayed by
 * onServiceConnected. Events and intents that cannot be delivered yet wait in pendingEvents for a
 * later resume. A lifecycleState counter (1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed)
 * controls event posting and response handling, while static fields share GPS, network, meter and
 * in-progress trip flags across every instance.
 */
package unnamed;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.maps.model.LatLng;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.FragmentModule;
import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDriverActivity extends AppCompatActivity implements SocketResponseListener,
        CarInfoListener, ServiceConnection {
    /**
     * Shared by all activities so a newly opened screen shows the last known GPS and network
     * status. Both hold string resource ids that are appended to a label, and current3GSignal
     * starts at -1.
     */
    public static int currentGPSStatus = R.string.gps_strong, current3GStatus = R.string.three_g_disconnect,
            current3GSignal = -1;
    /**
     * Guard flags for the automatic hailing, pickup and receipt flows in onCarChanged and
     * onRideChanged. They are set when a flow starts or is deferred, and this class clears them
     * only when a socket response fails, so each flow runs once per trip event unless a reconnect
     * or a failure reopens it.
     */
    public static boolean isProcessingHailing = false, isProcessingDropOff = false, isProcessingReceipt = false;
    /**
     * Connection banner placed over the window by showStatusText; it is null until first shown and
     * again after hideStatusText.
     */
    private TextView statusText;
    /**
     * Each lifecycle callback updates it. onPause leaves it at 3, so events posted while paused
     * but not yet stopped still go straight to the bus.
     */
    private int lifecycleState;
    /**
     * Runtime class name of the concrete subclass, used in onResume as the analytics screen name.
     */
    protected final String screenName = getClass().getSimpleName();
    protected Toolbar toolbar;
    /**
     * Filled by inject(this) in onCreate, so it is null before that call; every bus registration
     * must come after it.
     */
    @Inject
    public Bus bus;
    /**
     * Requests waiting for the service binding. As a HashSet it stores a request equal to one
     * already queued only once.
     */
    private final Set<SocketRequest> pendingSocketRequests = new HashSet<>();
    /**
     * Holds both bus events from postEvent and Intents from startActivityWithEvent;
     * flushPendingEvents tells them apart with instanceof.
     */
    private final Set<Object> pendingEvents = new HashSet<>();
    private ObjectGraph objectGraph;
    /**
     * Collects the handles returned by the timer, finish and flush pipelines so onDestroy can
     * clear them together.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private Unbinder unbinder;
    private Runnable hideStatusTask;
    /**
     * True from onServiceConnected until onStop or onServiceDisconnected. callSocket and
     * requestLastLocation unbind first when it is set, then bind again.
     */
    protected boolean serviceBound = false;
    private boolean busRegistered = false;
    private Object busSubscriber;
    public static boolean isShowAdd = true;
    /**
     * Null until the first onServiceConnected. Methods that reach the service either check it or
     * assume it is set.
     */
    private QUPService socketService;
    private BroadcastReceiver locationReceiver;
    /**
     * Last CarInfo that onCarChanged handled without throwing.
     */
    public static CarInfo carInfoTrip;
    /**
     * Chooses the connected or disconnected wording of the meter label in updateStatusBar and
     * updateMeterStatus.
     */
    public static boolean currentHWStatus = false;
    /**
     * Meter link state for this screen. It becomes 0 after most connection events, 2 after a meter
     * disconnect, and 1 when a car update arrives while it is 2; checking for 2 avoids redrawing
     * on repeated events.
     */
    private int meterState;
    /**
     * Tracks the foreground activity. Its getContext() decides whether fragments are swapped in
     * place or a new activity is started.
     */
    @Inject
    public LifecycleTracker lifecycleTracker;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Set when a flow was deferred while the socket was offline, or by a reconnect. It lets the
     * next car or ride update run that flow again even though the matching isProcessing flag is
     * already set.
     */
    boolean hailingPending, dropOffPending, receiptPending;

    /**
     * Builds the bus subscriber and the provider receiver once per instance. onCreate registers
     * them and unregisterReceivers removes them.
     */
    public BaseDriverActivity() {
        // Kept as one Runnable instance so removeCallbacks in handleConnectionStatus cancels the
        // exact task that postDelayed queued.
        hideStatusTask = () -> hideStatusText();
        busSubscriber = new Object() {
            @Subscribe
            public void onCancelEvent(BookingAction bookingAction) {
                handleBookingEvent(bookingAction);
            }

            @Subscribe
            public void onReceiveLoginEvent(ConnectionStatusEvent connectionEvent) {
                handleConnectionStatus(connectionEvent);
            }

            @Subscribe
            public void onReceiveFinishEvent(ClassListHolder classListHolder) {
                socketEventFinish(classListHolder);
            }

            @Subscribe
            public void onCancelResponse(ContinuableBook continuable) {
                handleCancelResponse(continuable);
            }

            @Subscribe
            public void onCarInfo(CarInfo carInfo) {
                onCarChanged(carInfo, "txghw_c");
            }

            @Subscribe
            public void onRideInfo(RideInfo rideInfo) {
                onRideChanged(rideInfo);
            }

            @Subscribe
            public void onHardwareConnectionError(PulsarState pulsarState) {
                // The meter label is refreshed before the dialog so the status bar already shows
                // the lost link behind it.
                updateMeterStatus();
                showHardwareLostDialog(pulsarState.isPulsar());
            }

            @Subscribe
            public void onUpdateLocation(Location location) {
                try {
                    LinearLayout topLayout = getBottomLayout();
                    // Accuracy in metres maps to three levels: 15 gives strong, 50 gives weak, and
                    // 0 or anything from 100 up gives poor, because both ranges exclude those
                    // values.
                    if (0 < location.getAccuracy() && location.getAccuracy() <= 20)
                        currentGPSStatus = R.string.gps_strong;
                    else if (20 < location.getAccuracy() && location.getAccuracy() < 100)
                        currentGPSStatus = R.string.gps_weak;
                    else {
                        currentGPSStatus = R.string.gps_poor;
                    }
                    // A layout may lack the status bar. In that case only the shared static is
                    // updated, for the next screen to show.
                    if (topLayout != null) {
                        ((TextView) topLayout.findViewById(R.id.tvGPS))
                                .setText(Html.fromHtml(getString(R.string.gps) + getString(currentGPSStatus)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Subscribe
            public void onHardwareState(ActionCodeData actionData) {
                // Only action 12 affects this screen, and it only redraws the meter label from
                // currentHWStatus.
                if (actionData.getAction() == 12) {
                    updateMeterStatus();
                }
            }

            @Subscribe
            public void onUpdate3GNetwork(IntWrapper intWrapper) {
                try {
                    // The label is rebuilt from the shared current3GStatus; the IntWrapper value
                    // itself is not read here.
                    LinearLayout topLayout = getBottomLayout();
                    if (topLayout != null) {
                        ((TextView) topLayout.findViewById(R.id.tv3G))
                                .setText(Html.fromHtml(getString(R.string.three_g) + getString(current3GStatus)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Subscribe
            public void onTokenUpdate(DeviceTokenEvent tokenEvent) {
                sendDeviceToken(tokenEvent);
            }
        };

        locationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent arg1) {
                // Any provider on/off change re-runs the same provider check as onResume, with
                // request code 1170, which onActivityResult handles.
                LocationUtils.checkLocationSettings(BaseDriverActivity.this, 1170, null);
            }
        };
    }

    private void sendDeviceToken(DeviceTokenEvent tokenEvent) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceToken", tokenEvent.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request goes through callSocket, so if the service is not bound yet it waits in
        // pendingSocketRequests.
        callSocket(new SocketRequest(json, "updateDeviceToken", null));
    }

    private void updateStatusBar() {
        try {
            // Rebuilds all three labels from the shared statics. It runs on each resume so a
            // screen shows state gathered while another screen was in front.
            LinearLayout topLayout = getBottomLayout();
            if (topLayout != null) {
                ((TextView) topLayout.findViewById(R.id.tv3G))
                        .setText(Html.fromHtml(getString(R.string.three_g) + getString(current3GStatus)));
                ((TextView) topLayout.findViewById(R.id.tvGPS))
                        .setText(Html.fromHtml(getString(R.string.gps) + getString(currentGPSStatus)));
                TextView tvMeter = ((TextView) topLayout.findViewById(R.id.tvMeter));
                LocalDataStore dataStore = LocalDataStore.getInstance(this);
                // The meter label is shown when the stored hardware-meter flag is true or either
                // fixed-string comparison matches; otherwise it is removed from the layout.
                if (dataStore.getHardwareMeter() || "yepdrivedriver".equalsIgnoreCase("taxigroupdriver") || "yepdrivedriver".equalsIgnoreCase("taxigroupdrivermobile")) {
                    tvMeter.setVisibility(View.VISIBLE);
                    tvMeter.setText(currentHWStatus ? Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_connect))
                            : Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_disconnect)));
                } else {
                    topLayout.findViewById(R.id.tvMeter).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up ll_status_bottom and returns null when the layout lacks it; callers treat null as
     * no status bar.
     */
    private LinearLayout getBottomLayout() {
        LinearLayout layoutTop = null;
        try {
            layoutTop = (LinearLayout) findViewById(R.id.ll_status_bottom);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return layoutTop;
    }

    @Override
    public void onRideChanged(RideInfo rideInfo) {
        try {
            // Only the first stored booking is considered. An empty list leaves booking null, and
            // nothing happens.
            List<Booking> bookList = LocalDataStore.getInstance(this).getBook();
            Booking booking = null;
            // get first booking in database
            if (bookList.size() > 0) {
                booking = bookList.get(0);
            }
            if (booking != null) {
                // Three-way gate. Offline, the receipt flow is marked pending and in progress.
                // Online, it runs if it is not in progress yet or a pending mark is set, for
                // example after a reconnect. Otherwise the update is ignored.
                if (booking.getStatus() == 3) {
                    // auto slide to drop off and show receipt
                    if (!socketService.isConnectToServer()) {
                        receiptPending = true;
                        isProcessingReceipt = true;
                    } else if (!isProcessingReceipt || (receiptPending && socketService.isConnectToServer())) {
                        receiptPending = false;
                        isProcessingReceipt = true;
                        // When the main screen is in front, the drop-off fragment is swapped in
                        // place. Otherwise the main screen is started with action 7 carrying the
                        // ride data.
                        Context context = lifecycleTracker.getContext();
                        if (context instanceof QUpMainActivity) {
                            QUpMainActivity mainActivity = (QUpMainActivity) context;
                            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                            if (!(fragment instanceof DropOffFragment)) {
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                DropOffFragment dropOffFragment = new DropOffFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("bookId", booking.getBookId());
                                dropOffFragment.setArguments(bundle);
                                fragmentTransaction.replace(R.id.content_frame, dropOffFragment)
                                        .commitAllowingStateLoss();
                                // Runs the replace immediately so the new fragment is attached
                                // before processDropOffHardwareMeter is called on it.
                                fragmentManager.executePendingTransactions();
                                // Selects the drawer's row of menu id 1 to match the fragment now shown.
                                int row = ((MenuAdapter) mainActivity.mDrawerList.getAdapter()).getPositionById(1);
                                mainActivity.mDrawerList.setSelection(row);
                                mainActivity.mDrawerList.setItemChecked(row, true);
                                mainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
                                mainActivity.setCurrentPosition(row);
                                dropOffFragment.processDropOffHardwareMeter(rideInfo, true);
                            } else {
                                DropOffFragment dropOffFragment = (DropOffFragment) fragment;
                                dropOffFragment.processDropOffHardwareMeter(rideInfo, true);
                            }
                        } else {
                            // Starts the activity directly instead of through
                            // startActivityWithEvent, so it is not queued behind RequestActivity
                            // and this activity is not finished.
                            Intent it = new Intent(this, QUpMainActivity.class);
                            it.putExtra("event", new ActionEvent(7, rideInfo));
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one automatic flow from the first stored booking's status and the car status.
     * Booking status 3 with car 4 or 5 goes to drop-off and receipt. Status 2 with car 2 or 3 goes
     * to pickup. No booking with car 2 or 3 goes to hailing. Status 6 with car 3 moves the booking
     * to status 3 and shows drop-off. The first three use the same offline, pending and
     * in-progress gate as onRideChanged.
     */
    @Override
    public void onCarChanged(CarInfo carInfo, String meterType) {
        try {
            // Meter recovery: a car update that arrives after a meter disconnect (state 2) counts
            // as reconnected.
            if ("yepdrivedriver".equalsIgnoreCase("taxigroupdriver") || "yepdrivedriver".equalsIgnoreCase("taxigroupdrivermobile")) {
                // come from Disconnected
                if (meterState == 2) {
                        meterState = 1;
                        updateMeterStatus();
                    }
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            List<Booking> bookList = LocalDataStore.getInstance(this).getBook();
            Booking booking = null;
            // get first booking in database
            if (bookList.size() > 0) {
                booking = bookList.get(0);
            }
            if (booking != null && booking.getStatus() == 3 &&
                    (carInfo.getCarStatus() == 4 || carInfo.getCarStatus() == 5)) {
                // auto slide to drop off and show receipt
                if (!socketService.isConnectToServer()) {
                    receiptPending = true;
                    isProcessingReceipt = true;
                } else if (!isProcessingReceipt || (receiptPending && socketService.isConnectToServer())) {
                    receiptPending = false;
                    isProcessingReceipt = true;
                    Context context = lifecycleTracker.getContext();
                    if (context instanceof QUpMainActivity) {
                        QUpMainActivity mainActivity = (QUpMainActivity) context;
                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                        if (!(fragment instanceof DropOffFragment)) {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            DropOffFragment dropOffFragment = new DropOffFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("bookId", booking.getBookId());
                            dropOffFragment.setArguments(bundle);
                            fragmentTransaction.replace(R.id.content_frame, dropOffFragment)
                                    .commitAllowingStateLoss();
                            fragmentManager.executePendingTransactions();
                            int row = ((MenuAdapter) mainActivity.mDrawerList.getAdapter()).getPositionById(1);
                            mainActivity.mDrawerList.setSelection(row);
                            mainActivity.mDrawerList.setItemChecked(row, true);
                            mainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
                            mainActivity.setCurrentPosition(row);
                            dropOffFragment.processDropOffHardwareMeter(carInfo, true);
                        } else {
                            DropOffFragment dropOffFragment = (DropOffFragment) fragment;
                            dropOffFragment.processDropOffHardwareMeter(carInfo, true);
                        }
                    } else {
                        // Hands the car data to the main screen under action 7 instead of
                        // processing it here.
                        startActivityWithEvent(QUpMainActivity.class, new ActionEvent(7, carInfo));
                    }
                }
            } else if (booking != null && booking.getStatus() == 2 &&
                    (carInfo.getCarStatus() == 2 || carInfo.getCarStatus() == 3)) {
                // auto slide to assigned and show pickup
                if (!socketService.isConnectToServer()) {
                    // Same gate as the receipt branch, but driven by dropOffPending and
                    // isProcessingDropOff even though this branch opens the pickup screen.
                    dropOffPending = true;
                    isProcessingDropOff = true;
                } else if (!isProcessingDropOff || (dropOffPending && socketService.isConnectToServer())) {
                    dropOffPending = false;
                    isProcessingDropOff = true;
                    Context context = lifecycleTracker.getContext();
                    if (context instanceof QUpMainActivity) {
                        QUpMainActivity mainActivity = (QUpMainActivity) context;
                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                        if (!(fragment instanceof PickUpFragment)) {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            PickUpFragment pickUpFragment = new PickUpFragment();
                            fragmentTransaction.replace(R.id.content_frame, pickUpFragment)
                                    .commitAllowingStateLoss();
                            fragmentManager.executePendingTransactions();
                            int row = ((MenuAdapter) mainActivity.mDrawerList.getAdapter()).getPositionById(1);
                            mainActivity.mDrawerList.setSelection(row);
                            mainActivity.mDrawerList.setItemChecked(row, true);
                            mainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
                            mainActivity.setCurrentPosition(row);
                            // The pickup fragment is created without arguments, unlike the
                            // drop-off fragment, which receives bookId.
                            pickUpFragment.callSocketPickUpWithMeter();
                        } else {
                            PickUpFragment pickUpFragment = (PickUpFragment) fragment;
                            pickUpFragment.callSocketPickUpWithMeter();
                        }
                    } else {
                        startActivityWithEvent(QUpMainActivity.class, new ActionEvent(6));
                    }
                }
            } else if(booking == null && (carInfo.getCarStatus() == 2 || carInfo.getCarStatus() == 3)) {
                // Hailing applies only when no booking is stored; it uses the same gate with
                // hailingPending and isProcessingHailing.
                if (!socketService.isConnectToServer()) {
                    hailingPending = true;
                    isProcessingHailing = true;
                } else if (!isProcessingHailing || (hailingPending && socketService.isConnectToServer())) {
                    hailingPending = false;
                    isProcessingHailing = true;
                    Context context = lifecycleTracker.getContext();
                    if (context instanceof QUpMainActivity) {
                        QUpMainActivity mainActivity = (QUpMainActivity) context;
                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
                        if (!(fragment instanceof HomeFragment)) {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            HomeFragment homeFragment = new HomeFragment();
                            fragmentTransaction.replace(R.id.content_frame, homeFragment)
                                    .commitAllowingStateLoss();
                            fragmentManager.executePendingTransactions();
                            int row = ((MenuAdapter) mainActivity.mDrawerList.getAdapter()).getPositionById(1);
                            mainActivity.mDrawerList.setSelection(row);
                            mainActivity.mDrawerList.setItemChecked(row, true);
                            mainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
                            mainActivity.setCurrentPosition(row);
                            homeFragment.processHailingCab(false);
                        } else {
                            HomeFragment homeFragment = (HomeFragment) fragment;
                            homeFragment.processHailingCab(false);
                        }
                    } else {
                        startActivityWithEvent(QUpMainActivity.class, new ActionEvent(5));
                    }
                }
            } else if (booking != null && booking.getStatus() == 6 &&
                    carInfo.getCarStatus() == 3) {
                // This branch has no pending or in-progress gate. It rewrites the stored status to
                // 3 first, so a later car update with car status 4 or 5 can take the receipt
                // branch.
                LocalDataStore.getInstance(this).updateStatus(booking.getBookId(), 3);
                Context context = lifecycleTracker.getContext();
                if (context instanceof QUpMainActivity) {
                    QUpMainActivity mainActivity = (QUpMainActivity) context;
                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                    // Unlike the other branches, no processing method is called on the fragment
                    // after it is shown.
                    if (!(fragmentManager.findFragmentById(R.id.content_frame) instanceof DropOffFragment)) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        DropOffFragment dropOffFragment = new DropOffFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bookId", booking.getBookId());
                        dropOffFragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.content_frame, dropOffFragment)
                                .commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                        int row = ((MenuAdapter) mainActivity.mDrawerList.getAdapter()).getPositionById(1);
                        mainActivity.mDrawerList.setSelection(row);
                        mainActivity.mDrawerList.setItemChecked(row, true);
                        mainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
                        mainActivity.setCurrentPosition(row);
                    }
                } else {
                    startActivityWithEvent(QUpMainActivity.class, new ActionEvent(1));
                }
            }
            // Reached only when none of the steps above threw.
            carInfoTrip = carInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws only the meter label and leaves the GPS and network labels and the label's
     * visibility as they are.
     */
    private void updateMeterStatus() {
        try {
            LinearLayout topLayout = getBottomLayout();
            if (topLayout != null) {
                ((TextView) topLayout.findViewById(R.id.tvMeter))
                        .setText(currentHWStatus ? Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_connect))
                                : Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_disconnect)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the layout must be set before ButterKnife binding and the toolbar lookup, and
     * inject must run before any bus registration because bus is injected.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getLayoutResId());
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbinder = ButterKnife.bind(this);
        setupToolbar();
        inject(this);

        // Splash and sign-in screens skip the booking, connection, car and meter handlers, so
        // those events never act on them.
        if (!(this instanceof SplashActivity || this instanceof SignInActivity)) {
            bus.register(busSubscriber);
            busRegistered = true;
        }

        // Get notified when the user turns location providers on or off
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // Listen for connectivity changes
        IntentFilter  filterCon = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        this.registerReceiver(networkReceiver, filterCon);
        // Register event bus
        bus.register(this);
        // State 1 marks the activity as created; postEvent queues events until onResume sets state
        // 3.
        lifecycleState = 1;
    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The main screen keeps its drawer toggle; every other screen gets an up arrow,
            // handled in onOptionsItemSelected.
            if (!(this instanceof QUpMainActivity)) {
                ActionBar actionBar = getSupportActionBar();
                assert actionBar != null;
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Delays the callback by 5 ms through the timer pipeline. The handle goes into subscriptions
     * so onDestroy can drop it if the activity dies first; errors are only printed.
     */
    protected void runDelayed(Callback callback) {
        subscriptions.add(Observable.timer(5, TimeUnit.MILLISECONDS)
                .compose(SchedulerTransformer.apply())
                .subscribe(aLong -> runAction(callback, aLong), Throwable::printStackTrace));
    }

    /**
     * The tick value is unused; only the callback runs.
     */
    private static void runAction(Callback callback, Long aLong) {
        callback.call();
    }

    /**
     * Lets subclasses tie their own pipelines to this activity's teardown in onDestroy.
     */
    protected void addSubscription(Disposable subscription) {
        subscriptions.add(subscription);
    }

    abstract protected int getLayoutResId();

    /**
     * Typed lookup that casts the found view to the caller's expected type; a wrong type fails
     * with ClassCastException at the call site.
     */
    public <T extends View> T findById(int id) {
        return ButterKnife.findById(this, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns to the parent activity declared for this one rather than simply
        // finishing.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        lifecycleState = 2;
        // Binding starts in onStart and ends in onStop, so the connection exists only while the
        // screen is visible. BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, QUPService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the bind has not completed yet, this queues a location request that is replayed when
        // the service connects.
        requestLocationUpdate();

        lifecycleTracker.trackActivity(getIntent(), this);
        // Without fine location permission, a request with code 1180 is made and answered in
        // onRequestPermissionsResult. With it, every screen except Splash checks location
        // providers with code 1170.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            LocationUtils.requestPermission(this, 1180,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (!(this instanceof SplashActivity)) {
            LocationUtils.checkLocationSettings(this, 1170, null);
        }

        // Reapplies the supported locale to the resources before the labels are redrawn, so the
        // status texts below use it.
        applySupportedLocale();
        updateStatusBar();

        // Queued events are replayed only when coming back from stopped (4). The first resume
        // after onCreate goes from 2 to 3 without flushing.
        if (lifecycleState == 4)
            flushPendingEvents();
        lifecycleState = 3;

        // Reports a screen view named after the subclass with "Activity" removed; for example,
        // RequestActivity becomes Request.
        if (getApplication() != null) {
            Tracker tracker = ((DriverApplication) getApplication()).getTracker();
            tracker.setScreenName(screenName.replace("Activity", ""));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        SocketBus.register(this, DeviceDb.getInstance(this).getServer());
    }

    /**
     * Sets the resources' locale to LocaleUtils.getSupportLocale and applies it; nothing is shown
     * to the user.
     */
    private void applySupportedLocale() {
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = LocaleUtils.getSupportLocale(this);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // State 4 makes postEvent queue events and lets the next onResume flush them.
        lifecycleState = 4;
        // socketService keeps its reference after unbinding, and callSocket checks only that
        // reference.
        if (serviceBound) {
            unbindService(this);
            serviceBound = false;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // State 5 makes handleSocketResponse and showConnectionError ignore responses that arrive
        // after destruction.
        lifecycleState = 5;
        unregisterReceivers();

        // With the graph dropped, a later inject call would build a new one.
        objectGraph = null;

        if (unbinder != null)
            unbinder.unbind();

        subscriptions.clear();
        super.onDestroy();
    }

    /**
     * Both receivers share one try, so if the first unregister throws, the second is skipped. The
     * bus part has its own try and is always attempted.
     */
    protected void unregisterReceivers() {
        try {
            unregisterReceiver(locationReceiver);
            unregisterReceiver(networkReceiver);
        } catch (Throwable e) {
            // Nothing to do
        }

        try {
            bus.unregister(this);
            // busRegistered prevents unregistering the subscriber on Splash and sign-in screens,
            // which never registered it.
            if (busRegistered) {
                bus.unregister(busSubscriber);
                busRegistered = false;
            }
        } catch (Throwable e) {
            // Nothing to do
        }
    }

    /**
     * Starts the service only when no activity is tracked and the service is not already running,
     * passing startByUser=true.
     */
    protected void startServiceIfNeeded() {
        if (lifecycleTracker.getContext() == null && !DeviceUtils.isMyServiceRunning(this, QUPService.class)) {
            Intent service = new Intent(this, QUPService.class);
            service.putExtra("startByUser", true);
            startService(service);
        }
    }

    /**
     * Subclasses can override this to add modules; inject reads the list only the first time it
     * builds the graph.
     */
    protected List<Object> getModules() {
        return Arrays.asList(new ActivityModule(this), new FragmentModule());
    }

    /**
     * Builds the activity graph lazily as an extension of the application graph, then injects the
     * given object. Any object passed in later shares the same graph.
     */
    public void inject(Object object) {
        if (objectGraph == null) {
            objectGraph = ((DriverApplication) getApplication()).getAppGraph().plus(getModules().toArray());
        }

        objectGraph.inject(object);
    }

    /**
     * Subclass hook, called on the UI thread from handleSocketResponse only while the activity is
     * neither destroyed nor finishing.
     */
    protected abstract void onSocketResponse(String methodName, RequestResult result);

    /**
     * Reacts to the server's continue code. 0 asks whether to continue (closing an open dialog on
     * the request screen unless the job was accepted). 2 reports that another driver took the job.
     * 3 shows the reassignment message with the booking id and pickup address. 5 picks up the
     * booking. Any other code is ignored.
     */
    private void handleCancelResponse(ContinuableBook continuable) {
        Context context = lifecycleTracker.getContext();
        switch (continuable.isContinue()) {
            case 0: // Dialog show here
                if (context instanceof RequestActivity) {
                    if(!((RequestActivity) context).isIsAccepted()) {
                        DialogHelper.closeMessage();
                    }
                    BookingNotifications.onContinue(context, continuable.getBook());
                } else {
                    // Both buttons act later through lambdas; the call button uses the tracked
                    // context captured now, not the one at click time.
                    DialogHelper.showMessageConfirm(this, R.string.inform_job_cannot_cancel,
                            R.string.call, R.string.continue_ride, () -> callPhone(context), () -> openMainWithBook(continuable));
                }
                break;
            case 2:
                if (context instanceof RequestActivity) {
                    ((RequestActivity) context).setIsAccepted(true);
                    DialogHelper.showMessage(this, R.string.inform_job_accepted_as_other_driver, () -> finishMessagingActivities());
                } else
                    DialogHelper.showMessage(this, R.string.inform_job_cancel_as_other_driver_accepted, () -> navigateIfStartTrip(continuable));
                break;
            case 3:
                DialogHelper.showMessage(this, getString(R.string.inform_cc_assign_other_driver, continuable.getBook().getBookId(), continuable.getBook().getPickup().getAddress()), () -> navigateToMainScreen());
                break;
            case 5:
                Booking book = continuable.getBook();
                if (book != null) {
                    // pickUp dereferences socketService directly, so it needs a bound service.
                    pickUp(book.getBookId());
                }
                break;
        }
    }

    private void callPhone(Context context) {
        try {
            // The number comes from local storage with a "tel: " prefix; without CALL_PHONE
            // permission the method returns without calling.
            String phoneNumber = "tel: " + LocalDataStore.getInstance(context).getPhone();
            Intent iCall = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(iCall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMainWithBook(ContinuableBook continuable) {
        startActivityWithEvent(QUpMainActivity.class, new ActionEvent(3, continuable.getBook()));
    }

    /**
     * Finishing goes through socketEventFinish directly, not the bus, so only this instance
     * closes, and only if its class is listed.
     */
    private void finishMessagingActivities() {
        List list = new ArrayList<>();
        list.add(MessagesActivity.class);
        list.add(RequestActivity.class);
        socketEventFinish(new ClassListHolder(list));
    }

    private void navigateIfStartTrip(ContinuableBook continuable) {
        if (continuable.getBook().isStartTrip()) {
            startActivityWithEvent(QUpMainActivity.class, new ActionEvent(1));
        }
    }

    private void navigateToMainScreen() {
        startActivityWithEvent(QUpMainActivity.class, new ActionEvent(1));
    }

    /**
     * Clears every notification the app has posted; it is used before returning to sign-in.
     */
    protected final void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Finishes this activity when its exact runtime class is in the list; subclasses of a listed
     * class do not match because equals is used.
     */
    public void socketEventFinish(ClassListHolder classListHolder) {
        Disposable subscription = Observable.fromIterable(classListHolder.getClassList())
                .filter(this::isSameActivity)
                .subscribe(this::finishActivity);
        subscriptions.add(subscription);
    }

    private boolean isSameActivity(Class c) {
        return getClass().equals(c);
    }

    private void finishActivity(Class c) {
        finish();
    }

    /**
     * Every status except duplicatedAccount and meter disconnect resets meterState to 0.
     * Disconnect and reconnecting cancel any pending hide so the red or yellow banner stays up.
     */
    private void handleConnectionStatus(ConnectionStatusEvent connectionEvent) {
        try {
            switch (connectionEvent.status) {
                case "disconnect":
                    meterState = 0;
                    if (statusText != null) {
                        statusText.removeCallbacks(hideStatusTask);
                    }
                    showStatusText(R.string.no_connection, R.color.red);
                    break;
                case "reconnecting":
                    meterState = 0;
                    if (statusText != null) {
                        statusText.removeCallbacks(hideStatusTask);
                    }
                    showStatusText(R.string.connecting, R.color.yellow);
                    break;
                case "reconnect":
                    // A reconnect sets all three pending flags, so the next car or ride update may
                    // rerun a flow that was marked in progress.
                    hailingPending = true;
                    dropOffPending = true;
                    receiptPending = true;
                    meterState = 0;
                    // Actions 3, 4, 6 and 7 answer with a dialog or the update screen. Any other
                    // action shows "connected", but only if a banner already exists.
                    switch (connectionEvent.action) {
                        case 3:
                            showDuplicatedAccount();
                            break;
                        case 4:
                            DialogHelper.showMessage(this, R.string.error_sign_not_operation, () -> signOutToSignIn());
                            break;
                        case 7:
                            startActivityClearTop(UpdateActivity.class);
                            break;
                        case 6:
                            DialogHelper.showMessage(this, R.string.server_maintenance, () -> exitApp());
                            break;
                        default:
                            if (statusText != null) {
                                showStatusText(R.string.connected, R.color.green);
                            }
                            break;
                    }
                    // In every reconnect case with an existing banner, the hide is scheduled four
                    // seconds later, including the dialog cases.
                    if (statusText != null) {
                        statusText.postDelayed(hideStatusTask, 4000);
                    }
                    break;
                case "serverMsg":
                    meterState = 0;
                    DialogHelper.showMessage(this, connectionEvent.data, () -> returnToSignIn());
                    break;
                case "doAnything":
                    meterState = 0;
                    cancelNotifications();
                    // Clears the task down to sign-in and passes the server text as msg; this
                    // screen also finishes itself.
                    Intent i = new Intent(this, SignInActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("msg", connectionEvent.data);
                    startActivity(i);
                    finish();
                    break;
                case "duplicatedAccount":
                    showDuplicatedAccount();
                    break;
                // Meter link lost. The check for 2 avoids redrawing on repeats, and onCarChanged
                // or the next connection event moves the state out of 2.
                case "txghw_not_c":
                    // Disconnect with Meter
                    if (meterState != 2) {
                        meterState = 2;
                        updateMeterStatus();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void signOutToSignIn() {
        cancelNotifications();
        startActivityClearTop(SignInActivity.class);
        finish();
    }

    /**
     * Ends the whole process after stopping the service; runFinalization runs pending finalizers
     * before exit(0).
     */
    private void exitApp() {
        finish();
        stopService(new Intent(this, QUPService.class));
        System.runFinalization();
        System.exit(0);
    }

    private void returnToSignIn() {
        cancelNotifications();
        startActivityClearTop(SignInActivity.class);
        finish();
    }

    private void showDuplicatedAccount() {
        meterState = 0;
        DialogHelper.showMessage(this, R.string.duplicated_account, () -> duplicateSignOut());
    }

    private void duplicateSignOut() {
        cancelNotifications();
        startActivityClearTop(SignInActivity.class);
        finish();
    }

    /**
     * No dialog appears when the meter screen is already showing in the main activity. Otherwise
     * "try again" opens it, and "cancel" has no action.
     */
    private void showHardwareLostDialog(boolean is_pulsar) {
        Context context = lifecycleTracker.getContext();
        if (context instanceof QUpMainActivity) {
            FragmentManager fragmentManager = ((QUpMainActivity) context).getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
            if ((fragment instanceof HardwareMeterFragment))
                return;
        }
        DialogHelper.showMessageConfirm(this, R.string.hw_lost_connection, R.string.cancel, R.string.try_again,
                () -> openHardwareMeter(context, is_pulsar));
    }

    /**
     * Swaps in the meter fragment with the pulsar flag and selects the drawer's row of menu id 6; away from the
     * main screen it sends action 8 with the flag instead.
     */
    private void openHardwareMeter(Context context, boolean is_pulsar) {
        if (context instanceof QUpMainActivity) {
            FragmentManager fragmentManager = ((QUpMainActivity) context).getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
            if (!(fragment instanceof HardwareMeterFragment)) {
                fragment = new HardwareMeterFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_pulsar", is_pulsar);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                QUpMainActivity mainActivity = (QUpMainActivity) context;
                int row = ((MenuAdapter) mainActivity.mDrawerList.getAdapter()).getPositionById(6);
                mainActivity.mDrawerList.setSelection(row);
                mainActivity.mDrawerList.setItemChecked(row, true);
                mainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
                mainActivity.setCurrentPosition(row);
            }
        } else {
            startActivityWithEvent(QUpMainActivity.class, new ActionEvent(8, is_pulsar));
        }
    }

    /**
     * processResult starts false only when the request screen is in front, so messages shown there
     * do not navigate away unless the payload allows it.
     */
    private void handleBookingEvent(BookingAction bookingAction) {
        Context context = lifecycleTracker.getContext();
        boolean processResult = !(context instanceof RequestActivity);
        boolean showEditBookingMessage = false;
        ActionEvent actionEvent = new ActionEvent();
        String message = null;
        switch (bookingAction.getAction()) {
            // Actions 3 and 5 carry the message text directly and lead to main-screen actions 9
            // and 1.
            case 3:
                message = (String) bookingAction.getObject();
                actionEvent.setAction(9);
                break;
            case 5:
                message = (String) bookingAction.getObject();
                actionEvent.setAction(1);
                break;
            // Edit notices only inform: with processResult false, dismissing the dialog does
            // nothing.
            case 4:
                Booking booking = (Booking) bookingAction.getObject();
                message = getString(R.string.edit_booking_by_cc, booking.getBookId());
                processResult = false;
                break;
            case 1:
                // Action 1 carries JSON with message, bookId, finish and isStarted. On the request
                // screen, navigation is allowed when finish is true or bookId matches the one
                // shown, and isStarted switches the target from 1 to 9. A missing key after
                // message is caught, so the dialog still shows with the action left as
                // constructed.
                try {
                    JSONObject data = new JSONObject(String.valueOf(bookingAction.getObject()));
                    message = data.getString("message");
                    if (context instanceof RequestActivity) {
                        RequestActivity rActivity = (RequestActivity) context;
                        if (data.getString("bookId").equals(rActivity.getBookId())) {
                            showEditBookingMessage = true;
                        }
                    }
                    // Example: on the request screen with finish false but a matching bookId,
                    // processResult becomes true. The finish key is read only while processResult
                    // is false.
                    if (!processResult && data.getBoolean("finish") || (showEditBookingMessage && !processResult)) {
                        processResult = true;
                    }
                    actionEvent.setAction(1);
                    if (data.getBoolean("isStarted")) {
                        actionEvent.setAction(9);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Unknown actions, or an empty message, show nothing.
        if (!TextUtils.isEmpty(message)) {
            // Copied into an effectively final local so the lambda can capture it.
            boolean finalProcessResult = processResult;
            DialogHelper.showMessage(this, message, () -> finishAndNavigate(finalProcessResult, actionEvent));
        }
    }

    /**
     * When allowed, first closes this activity if it is a messages or request screen, then hands
     * the event to the main screen.
     */
    private void finishAndNavigate(boolean process, ActionEvent actionEvent) {
        if (process) {
            List list = new ArrayList<>();
            list.add(MessagesActivity.class);
            list.add(RequestActivity.class);
            socketEventFinish(new ClassListHolder(list));
            startActivityWithEvent(QUpMainActivity.class, actionEvent);
        }
    }

    /**
     * If the target is already in the task, the activities above it are closed.
     */
    protected final void startActivityClearTop(Class<? extends BaseDriverActivity> activity) {
        Intent intent = new Intent(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Picks a route by the tracked foreground activity. With RequestActivity in front, the intent
     * waits in pendingEvents until a stop and resume. With the exact main class in front, the
     * event goes through postEvent and no new activity starts. In any other case, the target
     * starts and this screen finishes unless it is the same class.
     */
    protected final void startActivityWithEvent(Class<? extends BaseDriverActivity> activity, Serializable object) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("event", object);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Context context = lifecycleTracker.getContext();
        if (context instanceof RequestActivity) {
            pendingEvents.add(intent);
        } else {
            // getClass().equals excludes subclasses of QUpMainActivity, unlike the instanceof
            // checks elsewhere.
            if (context != null && context.getClass().equals(QUpMainActivity.class)) {
                postEvent(object);
            } else {
                startActivity(intent);
                if (!activity.equals(getClass())) {
                    finish();
                }
            }
        }
    }

    /**
     * Builds the banner once and adds it over the content; later calls only change the text and
     * background. color is a colour resource used as the background.
     */
    private void showStatusText(int status, int color) {
        if (statusText == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statusText = new TextView(this);
            statusText.setLayoutParams(layoutParams);
            statusText.setPadding(0, 1, 0, 1);
            statusText.setGravity(Gravity.CENTER);
            statusText.setTextColor(Color.WHITE);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            getWindow().addContentView(statusText, layoutParams);
        }

        statusText.setBackgroundResource(color);
        statusText.setText(status);
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides and forgets the banner, so the next showStatusText builds a new view; does nothing if
     * the banner is already gone or missing.
     */
    private void hideStatusText() {
        if (statusText != null && statusText.getVisibility() == View.VISIBLE) {
            statusText.setVisibility(View.GONE);
            statusText = null;
        }
    }

    /**
     * Service callback that may run off the UI thread, hence runOnUiThread. A failed result clears
     * all three in-progress flags so the next car or ride update can retry, and queues a toast
     * before the subclass sees the result.
     */
    @Override
    public void onSocketAbstractResponse(String methodName, RequestResult result) {
        if (!result.isSuccess()) {
            isProcessingDropOff = false;
            isProcessingHailing = false;
            isProcessingReceipt = false;
            runOnUiThread(() -> showConnectionError());
        }
        runOnUiThread(() -> handleSocketResponse(methodName, result));
    }

    private void showConnectionError() {
        if (lifecycleState != 5 && !isFinishing()) {
            DialogHelper.showToast(this, getString(R.string.error_connection), false);
        }
    }

    private void handleSocketResponse(String methodName, RequestResult result) {
        if (lifecycleState != 5 && !isFinishing()) {
            onSocketResponse(methodName, result);
            // A location response follows a request that requestLastLocation queued while unbound.
            // Asking again now reaches getLastLocation through the service.
            if ("location".equals(methodName))
                requestLocationUpdate();
        }
    }

    private void requestLocationUpdate() {
        // Skipped on splash, fleet code and sign-in screens.
        if (!(this instanceof SplashActivity || this instanceof FleetCodeActivity || this instanceof SignInActivity)) {
            requestLastLocation(this::checkMockLocation);
        }
    }

    private void checkMockLocation(Location location) {
        if (location == null)
            return;
        if (!isFinishing()) {
            DeviceDb deviceDB = DeviceDb.getInstance(this);
            // The mock-location dialog appears only when getSwitchStt() is 0 and the fix comes
            // from a mock provider.
            if (deviceDB.getSwitchStt() == 0 && location.isFromMockProvider()) {
                LocationUtils.MockLocationDialogFragment.newInstance(true)
                        .show(getSupportFragmentManager(), "mockLocation");
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        serviceBound = true;
        // The cast holds only for QUPService's local binder, which is the only service bound here.
        QUPService.LocalBinder binder = (QUPService.LocalBinder) iBinder;
        socketService = binder.getService();
        // Queued requests are replayed before the subclass hook runs, so onServiceReady sees them
        // already sent.
        flushPendingRequests();
        onServiceReady();
    }

    /**
     * Empty hook for subclasses; it runs on every connection, which includes every onStart.
     */
    protected void onServiceReady() {

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        serviceBound = false;
    }

    /**
     * Works on a copy so the live set can change during the loop. remove returns true only for a
     * request still queued, so each one is sent once; callSocket now goes straight to the service
     * because socketService is set.
     */
    private synchronized void flushPendingRequests() {
        if (!pendingSocketRequests.isEmpty()) {
            Disposable subscription = Observable.fromIterable(new HashSet<>(pendingSocketRequests))
                    .filter(pendingSocketRequests::remove)
                    .forEach(this::callSocket);
            subscriptions.add(subscription);
            pendingSocketRequests.clear();
        }
    }

    /**
     * Returns 0 when no service reference exists.
     */
    public int getHardwareConnectionState() {
        if (socketService != null)
            return socketService.getHardwareConnectionState();
        return 0;
    }

    /**
     * Package-private; returns null when no service reference exists.
     */
    String getHardwareName() {
        if (socketService != null)
            return socketService.getHardwareName();
        else
            return null;
    }

    public void startCountDownShareLocation() {
        if (socketService != null) {
            socketService.overTimeShare();
        }
    }

    public
    void getMapToken() {
        JSONObject json = RequestJsonBuilder.getTokenMap(LocalDataStore.getInstance(this).getDeviceToken());
        SocketRequest request = new SocketRequest(json, "getTokenMapProvider", null);
        request.setMode(15);
        callSocket(request);
    }

    /**
     * Phone number and country are stored as a pair: index 0 is the number, and index 1 is JSON
     * read into CountryInfo for its ISO code. Does nothing without a service.
     */
    public void getAccessToken() {
        if (socketService != null) {
            String[] phoneNumberAndCountry = DeviceDb.getInstance(this).getPhoneNumberAndCountry();
            CountryInfo countryInfo = new Gson().fromJson(phoneNumberAndCountry[1], CountryInfo.class);
            socketService.getToken(phoneNumberAndCountry[0], countryInfo.getCountryISO());
        }
    }

    /**
     * Synchronized with flushPendingRequests and the event methods on this instance. Without a
     * service reference, the request is queued and a new bind is started, and onServiceConnected
     * replays it.
     */
    synchronized public void callSocket(SocketRequest request) {
        if (socketService != null) {
            socketService.callSocketAbstract(request);
        } else {
            if (serviceBound) {
                unbindService(this);
            }
            pendingSocketRequests.add(request);
            bindService(new Intent(this, QUPService.class), this, BIND_AUTO_CREATE);
        }
    }

    /**
     * Precondition: socketService must be set; it is used without a null check.
     */
    void pickUp(String bookId) {
        socketService.onPickUp(bookId);
    }

    /**
     * Same precondition as pickUp: socketService must be set.
     */
    void dropOff(String origin, String destination, List<LatLng> routePoints, String distance, String bookId) {
        socketService.onDropOff(origin, destination, routePoints, distance, bookId);
    }

    /**
     * Posts immediately only while resumed (3); in any other state the event waits in
     * pendingEvents for flushPendingEvents.
     */
    protected final synchronized void postEvent(Object event) {
        if (lifecycleState == 3)
            bus.post(event);
        else
            pendingEvents.add(event);
    }

    /**
     * Each queued Intent starts its activity and finishes this one, and other objects are posted
     * to the bus. Iterating a copy lets remove run on the live set.
     */
    private synchronized void flushPendingEvents() {
        if (!pendingEvents.isEmpty()) {
            Set<Object> filteredEvents = new HashSet<>(pendingEvents);
            for (Object pendingEvent : filteredEvents) {
                if (pendingEvent instanceof Intent) {
                    startActivity((Intent) pendingEvent);
                    finish();
                } else
                    bus.post(pendingEvent);
                pendingEvents.remove(pendingEvent);
            }
        }
    }

    /**
     * With a service reference, the consumer gets the last location directly. Otherwise a
     * "location" request with 9 and this is queued and a bind started; its response later calls
     * requestLocationUpdate again, which then reaches the service.
     */
    protected void requestLastLocation(Consumer<Location> consumer) {
        if (socketService != null) {
            socketService.getLastLocation(consumer);
        } else {
            if (serviceBound) {
                unbindService(this);
            }
            pendingSocketRequests.add(new SocketRequest("location", 9, this));
            bindService(new Intent(this, QUPService.class), this, BIND_AUTO_CREATE);
        }
    }

    /**
     * Prefers the key stored locally and falls back to the google_key resource when the stored one
     * is null or empty.
     */
    protected String getGoogleKey() {
        LocalDataStore dataStore = LocalDataStore.getInstance(this);
        String key = dataStore.getGoogleKey();
        if (!TextUtils.isEmpty(key))
            return key;
        return getString(R.string.google_key);
    }
    /**
     * Request code 1170 comes from the provider check: result 0, the cancelled code, shuts the app
     * down, and any other result requests a location through the socket with 5. Code 1190 also
     * shuts down on 0 and otherwise does nothing. Other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1170:
                if (resultCode == 0) {
                    finish();
                    stopService(new Intent(this, QUPService.class));
                    System.runFinalization();
                    System.exit(0);
                } else {
                    callSocket(new SocketRequest("location", 5, null));
                }
                break;
            case 1190:
                if (resultCode == 0) {
                    finish();
                    stopService(new Intent(this, QUPService.class));
                    System.runFinalization();
                    System.exit(0);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles permission request 1180 from onResume: if granted, a location is requested with 5;
     * if denied, the service is stopped and the process exits.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1180:
                if (LocationUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    callSocket(new SocketRequest("location", 5, null));
                } else {
                    finish();
                    stopService(new Intent(this, QUPService.class));
                    System.runFinalization();
                    System.exit(0);
                }
                break;
        }
    }

}
