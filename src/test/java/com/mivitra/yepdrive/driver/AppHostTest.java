package com.mivitra.yepdrive.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.stubs.host.AndroidHost;
import com.mivitra.stubs.server.DispatchServer;
import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceDb;
import unnamed.MenuAdapter;

/**
 * The app on its host against the dispatch server stand-in, pointed at it through the app's own server
 * settings. The app keeps process-wide singletons, so each test class runs in a JVM of its own (pom: surefire
 * reuseForks=false), as each start of the app runs in a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHostTest {

    protected DispatchServer server;
    protected AndroidHost host;
    private int toasts;

    @Before
    public void startServerAndHost() throws Exception {
        server = new DispatchServer(FleetStore.withSampleData(), 0, 0);
        server.start();
        host = new AndroidHost();
        DeviceDb settings = DeviceDb.getInstance(host.app);
        settings.setServer(server.getSocketUrl());
        settings.setServerApi(server.getHttpUrl());
        settings.setServerLocation(server.getHttpUrl());
        settings.setImageUrl(server.getHttpUrl());
        host.bindable(QUPService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected DeviceDb settings() {
        return DeviceDb.getInstance(host.app);
    }

    /** Launches the app and runs it until the splash screen has handed over, or shows a message. */
    protected Activity start() throws Exception {
        host.launch();
        host.runUntil(() -> !(host.frontActivity() instanceof SplashActivity) || dialogShows(), 10000);
        host.run(300);
        return host.frontActivity();
    }

    protected boolean dialogShows() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    protected boolean shows(int stringId) {
        return host.visibleTexts().contains(host.app.getString(stringId));
    }

    /** Runs until the screen in front changes from {@code from}, or a toast shows. */
    protected Activity settle(Activity from) throws Exception {
        host.runUntil(() -> host.frontActivity() != from || ShadowToast.shownToastCount() > toasts, 10000);
        host.run(300);
        toasts = ShadowToast.shownToastCount();
        return host.frontActivity();
    }

    protected Activity typeFleetCode(String code) throws Exception {
        Activity front = host.frontActivity();
        ((EditText) front.findViewById(R.id.edtFleetCode)).setText(code);
        front.findViewById(R.id.btnContinueFleet).performClick();
        return settle(front);
    }

    /** Signs Anna of the city fleet in through the app's own screens, as a driver would. */
    protected Activity signIn() throws Exception {
        start();
        signIn(typeFleetCode("cityfleet"), "5550101", "secret1");
        return host.frontActivity();
    }

    /** On the sign-in screen: accepts the terms, sends the phone (or user name) and password; true once the agreement shows. */
    protected boolean signIn(Activity signIn, String phone, String password) throws Exception {
        signIn.findViewById(R.id.llTOU).performClick();
        host.run(100);
        ((EditText) signIn.findViewById(R.id.phone)).setText(phone);
        ((EditText) signIn.findViewById(R.id.edtPassword)).setText(password);
        signIn.findViewById(R.id.btn_send).performClick();
        return host.runUntil(() -> host.frontActivity() instanceof AgreementActivity, 10000);
    }

    /** Signs Anna in, agrees, picks her car (CITY-101) on the car screens and returns the main screen. */
    protected Activity signedInWithCar() throws Exception {
        signIn().findViewById(R.id.btnAgree).performClick();
        host.runUntil(() -> host.frontActivity() instanceof SelectCarActivity, 10000);
        host.frontActivity().findViewById(R.id.btnSelectCar).performClick();
        pickCar("CITY-101");
        host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity, 10000);
        host.run(300);
        return host.frontActivity();
    }

    /** On the car list (PlateNumberActivity), waits for the cars, taps the one with {@code plate} and saves. */
    protected void pickCar(String plate) throws Exception {
        host.runUntil(() -> host.frontActivity() instanceof PlateNumberActivity
                && ((ListView) host.frontActivity().findViewById(R.id.lvPlateNumber)).getCount() > 0, 10000);
        Activity front = host.frontActivity();
        ListView cars = front.findViewById(R.id.lvPlateNumber);
        for (int i = 0; i < cars.getCount(); i++) {
            android.view.View row = cars.getAdapter().getView(i, null, cars);
            if (((android.widget.TextView) row).getText().toString().endsWith(plate)) {
                row.performClick();
            }
        }
        shadowOf(front).clickMenuItem(R.id.action_save_plate);
    }

    /** The position the device's location providers report. */
    protected void locate(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) host.app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** Taps the drawer row of the menu id. */
    protected void openMenu(int menuId) throws Exception {
        ListView list = ((QUpMainActivity) host.frontActivity()).mDrawerList;
        int position = ((MenuAdapter) list.getAdapter()).getPositionById(menuId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.run(1000);
    }

    /** Whether the drawer marks the row of menu id {@code menuId}, and only it, as the page shown. */
    protected boolean menuChecked(int menuId) {
        ListView list = ((QUpMainActivity) host.frontActivity()).mDrawerList;
        int position = ((MenuAdapter) list.getAdapter()).getPositionById(menuId);
        return list.getCheckedItemPosition() == position
                && list.getChildAt(position - list.getFirstVisiblePosition()).isActivated();
    }

    /** The page the main screen shows. */
    protected Fragment content() {
        return ((AppCompatActivity) host.frontActivity()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Extra destinations the trips that offer() makes carry. */
    protected final java.util.List<FleetStore.Place> extraDestinations = new java.util.ArrayList<>();

    /** The stand-in offers Anna a trip from the station to Main Street; returns its id once the offer screen shows. */
    protected String offer() throws Exception {
        FleetStore.Booking booking = new FleetStore.Booking();
        booking.pickup = new FleetStore.Place("Central Station, 200 Union Avenue", 39.8050, -89.6500);
        booking.destination = new FleetStore.Place("1 Main Street", 39.7990, -89.6440);
        booking.passengerFirstName = "Paula";
        booking.passengerLastName = "Rider";
        booking.passengerPhone = "+15550177";
        booking.passengerId = "psg-1";
        booking.extraDestinations.addAll(extraDestinations);
        String bookId = server.offerBooking("drv-1", booking);
        host.runUntil(() -> host.frontActivity() instanceof RequestActivity, 10000);
        host.run(300);
        return bookId;
    }

    /** The booking the stand-in offered last (its sample reservations come first). */
    protected FleetStore.Booking offered() {
        java.util.List<FleetStore.Booking> bookings = server.getStore().getBookings();
        return bookings.get(bookings.size() - 1);
    }

    /** Pulls the list in {@code layout} down, as the driver does to refresh it. */
    protected void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Whether the screen in front shows the view {@code id}. */
    protected boolean showsView(int id) {
        android.view.View view = host.frontActivity() == null ? null : host.frontActivity().findViewById(id);
        return view != null && view.isShown();
    }

    /** Taps the view {@code id} of the screen in front, confirms the dialog that asks, and runs until {@code done}. */
    protected void tap(int id, boolean confirm, java.util.function.BooleanSupplier done) throws Exception {
        host.frontActivity().findViewById(id).performClick();
        host.run(100);
        if (confirm) {
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        host.runUntil(done, 10000);
        host.run(200);
    }

    /** From the main screen: an offer accepted, arrived, the passenger picked up; returns the drop-off page's screen. */
    protected Activity onBoard() throws Exception {
        locate(39.8050, -89.6500);
        FleetStore.Booking booking = server.getStore().getBooking(offer());
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        tap(R.id.btnArrived, false, () -> booking.arrived);
        tap(R.id.btnPickUp, true, () -> showsView(R.id.tvDrop));
        return host.frontActivity();
    }

    /** From the drop-off page: drops the passenger off at the device's position; returns the screen with the receipt page. */
    protected Activity dropOff() throws Exception {
        locate(39.7990, -89.6440);
        tap(R.id.btnDropOff, true, () -> showsView(R.id.tvTotalReceipt));
        return host.frontActivity();
    }

    /** Signs in with a car, then takes a trip through the app's screens to the receipt page, which it returns. */
    protected Activity droppedOff() throws Exception {
        signedInWithCar();
        onBoard();
        return dropOff();
    }
}
