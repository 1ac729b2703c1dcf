/*
 * Shows the passenger-on-board screen for one stored booking and runs the drop-off that ends the
 * trip. The booking is loaded from LocalDataStore by the "bookId" in saved state or arguments.
 * refreshView then fills the addresses, estimate and badges, starts the trip chronometer and asks
 * for fleet flags over a socket request. A drop-off goes from a location fix, through an optional
 * reverse geocode of the end point and a route-distance request, to either a "drop" request or, in
 * hardware-meter mode, a "getFleetFareForHW" request. onSocketResponse routes each reply to a
 * handler that stores the receipt and forwards ActionEvent(1), while the static
 * BaseDriverActivity.isProcessingReceipt flag is raised when a drop-off starts and lowered by the
 * failure callbacks and the finishing handlers.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.AdditionalFee;
import unnamed.AdditionalFeeAdapter;
import unnamed.ApiResponse;
import unnamed.AppLogger;
import unnamed.PlaceAddress;
import unnamed.BaseDriverActivity;
import unnamed.BaseFragment;
import unnamed.BookingAction;
import unnamed.Booking;
import unnamed.CarInfo;
import unnamed.ConfigManager;
import unnamed.CurrencyNumberUtils;
import unnamed.DataResponse;
import unnamed.TripFareResponse;
import unnamed.DialogHelper;
import unnamed.DeviceDb;
import unnamed.DirectionResponse;
import unnamed.ListUtils;
import unnamed.LocalDataStore;
import unnamed.MapApiCallback;
import unnamed.MapApiClient;
import unnamed.RequestJsonBuilder;
import unnamed.ReceiptRefreshEvent;
import unnamed.RequestResult;
import unnamed.RideInfo;
import unnamed.SearchResultResponse;
import unnamed.SocketRequest;
import unnamed.StringCaseUtils;
import unnamed.TripFare;
import unnamed.TripFlags;
import unnamed.TripRouteInfo;

/**
 * Holds one Booking at a time; most handlers read the booking field directly, so they rely on
 * onViewCreated or onResume having found it and not forwarded away.
 */
public class DropOffFragment extends BaseFragment {

    /**
     * Request code used when dialSosNumber asks for CALL_PHONE; onRequestPermissionsResult matches
     * it to reopen the SOS dialog once the permission is granted.
     */
    private final int permissionRequestCode = 103;
    @BindView(R.id.tvAddressFromPickUp)
    TextView tvAddressFromPickUp;
    @BindView(R.id.tvAddressToPickUp)
    TextView tvAddressToPickUp;
    @BindView(R.id.tvDiscount)
    TextView tvDiscount;
    @BindView(R.id.tvEstimateDrop)
    TextView tvEstimateDrop;
    @BindView(R.id.tvHourlyRate)
    TextView tvHourlyRate;
    @BindView(R.id.tvAddlDropOff)
    TextView tvAddlDropOff;
    @BindView(R.id.rlExtraDes)
    View rlExtraDes;
    @BindView(R.id.tvAddressExtraDestination)
    TextView tvAddressExtraDestination;
    @BindView(R.id.tvEditExtraDestination)
    View tvEditExtraDestination;
    @BindView(R.id.imvAffiliateBook)
    ImageView imvAffiliateBook;
    /**
     * Counts time since its base, which is restored from lastPause so the count carries over
     * across stops and reopenings.
     */
    @BindView(R.id.tvDurationNM)
    Chronometer tvDurationNM;
    @BindView(R.id.tvEditToDrop)
    View mEditToDrop;
    @BindView(R.id.imvRideSharing)
    ImageView imvRideSharing;
    @BindView(R.id.ic_ex_des)
    ImageView ic_ex_des;
    /**
     * Milliseconds shown on the chronometer, refreshed on each tick by updateTripDuration and
     * saved in onStop.
     */
    public long duration = 0;
    /**
     * Chronometer base to resume from: read from LocalDataStore in refreshView and recomputed in
     * onStop from the current clock and duration.
     */
    public long lastPause;
    @BindView(R.id.llSOS)
    LinearLayout rlSOS;
    private Booking booking;
    /**
     * Fare from getFleetFareForHW that is waiting to be stored; it is kept while the fragment is
     * detached so onAttach can finish it, and finishReceipt clears it.
     */
    private TripFare receipt;
    /**
     * Set in onStop so onStart restarts the chronometer only after a real stop; the first start is
     * left to refreshView.
     */
    private boolean timerPaused;
    /**
     * Built lazily by createMapClient and reused; auth-error callbacks set it to null so the next
     * call builds a fresh one.
     */
    private MapApiClient mapClient;
    /**
     * End point sent for reverse geocoding, kept in fields so the failure callback can log it.
     */
    private double destLat;
    private double destLng;
    /**
     * Meter values stored by submitDropOff; handleFareResponse applies each to the receipt only
     * when it is greater than zero.
     */
    private double otherFees;
    private double fareOverride;
    /**
     * Chooses in computeTripDistance between the meter fare request and the plain "drop" request.
     */
    private boolean hardwareMeterMode;
    /**
     * Meter distance, used as the tour distance when positive; otherwise the recorded waypoint
     * distance is used.
     */
    private double hwDistance;
    /**
     * Raw meter payload, sent together with hwDFare only when it is non-empty.
     */
    private String hwData;

    /**
     * Logs a JSON record with the driver's phone, the booking id and the message at info and debug
     * level. The phone stays null when the fragment has no activity, and a JSON failure only
     * prints a trace, so the record still goes out with whatever was put.
     */
    private void reportError(final String stackTrace, final String bookId)
    {
        Activity activity = getActivity();
        String phone = null;
        if (activity != null)
        {
            LocalDataStore localDataStore = LocalDataStore.getInstance(activity);
            phone = localDataStore.getFullPhone();
        }

        //save to log
        JSONObject jMsg = new JSONObject();
        try {
            jMsg.put("phone",phone);
            jMsg.put("bookId",bookId);
            jMsg.put("stacktrace",stackTrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLogger.i(TAG, "drop", jMsg);

        AppLogger.d(TAG, "drop", jMsg);
    }

    /**
     * Builds the map client once from config and device data (server location, fleet id, map
     * token, API key) and returns the cached one afterwards; it is rebuilt only after mapClient is
     * set back to null.
     */
    private MapApiClient createMapClient()
    {
        Activity activity = getActivity();
        if (mapClient == null)
        {
            ConfigManager configManager = ConfigManager.getInstance(activity);
            DeviceDb deviceDb = DeviceDb.getInstance(activity);
            mapClient = new MapApiClient(configManager.isInChina(),deviceDb.getServerLocation(),deviceDb.getFleetId(),deviceDb.getTokenMap(),"android_v3_exampledriver",getGoogleKey());
        }
        return mapClient;
    }

    /**
     * Saved state wins over arguments for the booking id, so a recreated fragment keeps the
     * booking it showed. With no id, or no stored booking for it, it forwards ActionEvent(1) and
     * leaves the view unfilled.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String bookId = null;
        if(savedInstanceState != null) {
            bookId = savedInstanceState.getString("bookId");
        } else if (getArguments() != null) {
            bookId = getArguments().getString("bookId");
        }
        if(bookId != null) {
            booking = LocalDataStore.getInstance(getActivity()).getBooking(bookId);
        }
        if (booking == null) {
            forwardToActivity(new ActionEvent(1));
            return;
        }
        refreshView();
    }

    /**
     * Shows the SOS dialog whose call button starts the phone-number lookup; it is also shown
     * again after CALL_PHONE is granted, so the driver can retry the call.
     */
    @OnClick(R.id.llSOS)
    protected void onSOSClick() {
        View mMessageView = getLayoutInflater().inflate(R.layout.dialog_sos, null, false);
        Button btnCallPolice = mMessageView.findViewById(R.id.btnCallPolice);
        btnCallPolice.setOnClickListener(view -> {
            onCallPoliceClicked(view);
        });
        DialogHelper.showMessage(getActivity(),mMessageView,getString(R.string.close));
    }

    /**
     * Starts the SOS number lookup and closes the dialog; any exception is only printed, so the
     * click itself does not crash.
     */
    private void onCallPoliceClicked(View mMessageView) {
        try {
            requestSosPhoneNumber(LocalDataStore.getInstance(getActivity()).getDriverZoneId());
            DialogHelper.closeMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the current location asynchronously and sends it in an "sos" socket event;
     * sendSosRequest drops the alert when no location comes back.
     */
    private void sendSosAlertAtLastLocation() {
        updateLocation(location -> {
            sendSosRequest(location);
        });
    }
    /**
     * Geo is written as [longitude, latitude], the GeoJSON order, which is the reverse of the
     * "lat,lng" strings used in the map requests.
     */
    private void sendSosRequest(Location location) {
        if (location != null) {
            JSONObject data = new JSONObject();
            try {
                List<Double> geo = new ArrayList<>();
                geo.add(location.getLongitude());
                geo.add(location.getLatitude());
                data.put("geo", new JSONArray(geo));
                data.put("bookId", booking.getBookId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRequest(new SocketRequest(data, "sos", this));
        }
    }

    /**
     * Only a granted first result is acted on. For the SOS code the dialog is shown again, other
     * granted codes go to the superclass, and denials are dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case permissionRequestCode:
                    onSOSClick();
                    return;

            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stores only the booking id; onViewCreated reloads the full booking from LocalDataStore with
     * it.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (booking != null) {
            outState.putString("bookId", booking.getBookId());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Static, so it holds the last visibility hint given to any instance and can be read without a
     * reference to the fragment.
     */
    public static boolean isAmVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        isAmVisible = isVisible;
    }

    /**
     * Opens the place search for the drop address; request code 1 plus the "searchType" extra
     * returned with the result let handleSearchResult tell this apart from the extra-destination
     * edit.
     */
    @OnClick(R.id.tvEditToDrop)
    protected void onEditTo() {
        Intent mIntent = new Intent(getActivity(), SearchLocationActivity.class);
        mIntent.putExtra("searchType", SearchLocationActivity.SearchType.drop);
        startActivityForResult(mIntent, 1);
    }

    /**
     * Same search screen as onEditTo, flagged as an extra destination so the result goes to the
     * extra-destination path.
     */
    @OnClick(R.id.tvEditExtraDestination)
    protected void onEditExtraTo() {
        Intent mIntent = new Intent(getActivity(), SearchLocationActivity.class);
        mIntent.putExtra("searchType", SearchLocationActivity.SearchType.extra);
        startActivityForResult(mIntent, 1);
    }

    /**
     * When checkMultiNavigation returns 0, the in-app NavigationActivity opens at once; otherwise
     * a list of navigation choices is shown and handleNavigationChoice acts on the pick.
     */
    @OnClick(R.id.imvNavigatorDropOff)
    protected void onNavigatorDropOffClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (LocalDataStore.getInstance(activity).checkMultiNavigation() == 0)
        {
            startActivity(NavigationActivity.getIntent(activity, booking.getBookId(), false,true));
        }
        else
        {
            AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
            builder.setTitle(getString(R.string.select_navigation));
            builder.setItems(R.array.navigation_option, (dialog, which) -> handleNavigationChoice(activity, dialog, which))
                    .setPositiveButton(R.string.cancel, (dialog, which) -> cancelDialog(dialog, which));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Position 0 opens in-app navigation, 1 an external maps app from the current fix, and 2 Waze
     * when installed. When Waze is missing, 2 opens its store page: the market link first, then
     * the web link if no store app handles it.
     */
    private void handleNavigationChoice(Activity activity, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                startActivity(NavigationActivity.getIntent(activity, booking.getBookId(), false,true));
                dialog.cancel();
                break;
            case 1:
                updateLocation(location -> openGoogleMaps(dialog,location));
                break;
            case 2:
                if (isAppInstalled("com.waze", activity)) {
                    updateLocation(location -> openWaze(location));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
                    }
                }
                break;
        }
    }

    /**
     * With a destination, the maps URL routes from the current fix to the destination's lat,lng
     * string; without one, the maps app's main activity is opened by class name. Any failure, such
     * as no app for the intent, is only printed.
     */
    private void openGoogleMaps(DialogInterface dialog, Location location) {
        try {
            Intent intent;
            if (booking.getDestination() != null) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://maps.google.com/maps?saddr=" + location.getLatitude()
                                + "," + location.getLongitude() + "&daddr="
                                + booking.getDestination().getLatLngString()
                                + "&output=classic&dg=brw"));
            } else {
                intent = new Intent();
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
            }
            startActivity(intent);
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openWaze(Location location) {
        try {
            Uri uri;
            if (booking.getDestination() != null) {
                uri = Uri.parse("waze://?ll=" + booking.getDestination().getLatLngString() +
                                        "&navigate=yes");
            } else {
                uri = Uri.parse("waze://?ll=" + location.getLatitude() +
                         "," + location.getLongitude() + "&z=10");
            }
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * A NameNotFoundException from the package lookup is read as "not installed".
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Redraws the whole screen from booking and runs again whenever a newer copy of the shown
     * booking arrives. Each run also posts ReceiptRefreshEvent, restarts the chronometer from the
     * stored time and sends a new getFleetInfo request.
     */
    private void refreshView() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        bus.post(new ReceiptRefreshEvent());

        LocalDataStore localData = LocalDataStore.getInstance(activity);

        // The discount line appears only when promos are enabled and the booking has a promo
        // value. Every minus sign is removed, so "-10%" shows as "10%" followed by the discount
        // label.
        if (localData.isShowPromo() && !TextUtils.isEmpty(booking.getPromoValue()))
        {
            tvDiscount.setVisibility(View.VISIBLE);
            String text = booking.getPromoValue().replace("-","") + " " + getString(R.string.discount);
            tvDiscount.setText(text);
        }

        showAdditionalServices();

        if (booking == null) {
            forwardToActivity(new ActionEvent(1));
            return;
        }

        // A non-zero stored value becomes the chronometer base, so a trip reopened later keeps
        // counting from its earlier start.
        lastPause = localData.getLastTimeDuration(booking.getBookId());
        startTripTimer();

        tvHourlyRate.setText(booking.getPackageRateName());
        // Type mode 4 replaces the package rate name with the round-trip label.
        if (booking.getTypeMode() == 4) {
            tvHourlyRate.setVisibility(View.VISIBLE);
            tvHourlyRate.setText(R.string.round_trip);
        }

        // The estimate is shown only when the vehicle type allows it and the fare is above zero;
        // the text is set either way.
        boolean isShowEstimateFare = localData.isEa(booking.getVehicleType());
        tvEstimateDrop.setVisibility(isShowEstimateFare && booking.getFare() > 0 ? View.VISIBLE : View.GONE);
        String text = String.format(Locale.getDefault(), "%s %s", getString(R.string.estimate),
                CurrencyNumberUtils.roundNumber(booking.getCurrencyISO(), booking.getFare()));
        tvEstimateDrop.setText(text);

        tvAddressFromPickUp.setText(booking.getPickup().getAddress());
        updateDestination(booking.getDestination());

        // Only the first extra destination is displayed.
        if (booking.getExtraDestination() != null && !booking.getExtraDestination().isEmpty())
            updateExtraDestination(booking.getExtraDestination().get(0));

        String vehicleType = localData.getVehicleType();
        String fleetId = booking.getFleetId();
        String corporateId = booking.getCorporateId();

        // The reply comes back as getFleetInfo and decides which edit controls and whether the
        // timer are visible.
        requestFleetInfo(fleetId, vehicleType, corporateId);

        // Pricing type 1 shows the imvAffiliateBook badge; any other value hides it.
        if (booking.getPricingType() == 1)
            imvAffiliateBook.setVisibility(View.VISIBLE);
        else
            imvAffiliateBook.setVisibility(View.GONE);

        if (booking.isDispatchRideSharing())
            imvRideSharing.setVisibility(View.VISIBLE);
        else
            imvRideSharing.setVisibility(View.GONE);

        // Automatic navigation is tried only when the navigation mode is non-zero.
        if (LocalDataStore.getInstance(getActivity()).getNavigationMode() != 0)
        {
            // Show navigation only when a single booking is held
            if (booking.getDestination() != null && booking.isShowNavigate()
                    && LocalDataStore.getInstance(activity).getBook().size() <= 1)
            {
                startActivity(NavigationActivity.getIntent(activity, booking.getBookId(), false,true));
            }
        }

        // Clearing the flag and saving the booking makes automatic navigation start once per
        // booking rather than on every later refresh.
        booking.setShowNavigate(false);
        LocalDataStore.getInstance(activity).updateBook(booking);

        // The SOS button follows the stored SOS setting on each refresh.
        rlSOS.setVisibility(LocalDataStore.getInstance(activity).isSOSTurnOn()?View.VISIBLE:View.GONE);
    }

    /**
     * Gets the current location and hands it to fetchSosPhoneNumber.
     */
    private void requestSosPhoneNumber(String zoneId) {
        updateLocation(location -> fetchSosPhoneNumber(location));
    }

    /**
     * Without a location no lookup is sent and dialSosNumber uses the stored or default number.
     * Otherwise the reply arrives as getSOSPhoneNumber and handleSosNumber dials.
     */
    private void fetchSosPhoneNumber(Location location) {
        if (location == null) {
            dialSosNumber();
            return;
        }
        JSONObject data = new JSONObject();
        try {
            List<Double> geo = new ArrayList<>();
            geo.add(location.getLongitude());
            geo.add(location.getLatitude());
            data.put("geo", new JSONArray(geo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(new SocketRequest(data, "getSOSPhoneNumber", this));
    }

    /**
     * Uses only the active services: their names joined with ", " fill tvAddlDropOff, and tapping
     * it opens the fee dialog for that same filtered list. With no active service, the view is
     * left as it was.
     */
    private void showAdditionalServices() {
        List<AdditionalFee> services = booking.getServices();
        List<String> nameServices = new ArrayList<>();
        final List<AdditionalFee> list = new ArrayList<>();
        if (services != null && services.size() > 0) {
            for (AdditionalFee additionalFee : services) {
                if (additionalFee.isActive()) {
                    nameServices.add(additionalFee.getName());
                    list.add(additionalFee);
                }
            }
            if (nameServices.size() > 0) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ArrayAdapter<String> listAdapter = new ArrayAdapter<>
                        (activity, android.R.layout.select_dialog_singlechoice);
                listAdapter.addAll(nameServices);
                tvAddlDropOff.setVisibility(View.VISIBLE);
                tvAddlDropOff.setText(ListUtils.join(nameServices, ", "));
                tvAddlDropOff.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_addl_services,0);
                tvAddlDropOff.setOnClickListener(view -> onServicesClicked(list, view));
            }
        }
    }

    private void onServicesClicked(List<AdditionalFee> list, View anchor) {
        showServicesDialog(list);
    }

    /**
     * Lists each service with its fee formatted in the booking's currency through
     * AdditionalFeeAdapter.
     */
    private void showServicesDialog(List<AdditionalFee> adtServices) {
        AlertDialog.Builder builder = DialogHelper.getBuilder(getActivity());

        View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_addl_services_fee, null, false);

        builder.setView(dialoglayout);
        ListView lvAddiFees = dialoglayout.findViewById(R.id.lvAddiFees);
        AdditionalFeeAdapter adtAdapter = new AdditionalFeeAdapter(getActivity());
        adtAdapter.setCurrencyISO(booking.getCurrencyISO());
        adtAdapter.addAll(adtServices);
        lvAddiFees.setAdapter(adtAdapter);

        builder.setNegativeButton(getString(R.string.close), null);

        AlertDialog dialog = builder.create();
        // The negative button's listener is set once the dialog is showing, because getButton has
        // a button to return only after show.
        dialog.setOnShowListener(dialogInterface -> attachDismissListener(dialog, dialogInterface));
        dialog.show();

    }

    private static void attachDismissListener(AlertDialog dialog, DialogInterface dialogInterface) {
        Button button= dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setOnClickListener(view ->  dismissDialog(dialog, view));
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Builds the getFleetInfo message from the fleet id, the driver's vehicle type and the
     * corporate id; the request runs synchronized on the fragment.
     */
    private synchronized void requestFleetInfo(String fleetId, String vehicleType, String corporateId) {
        JSONObject messages = RequestJsonBuilder.getJSONGetFleetInfo(fleetId, vehicleType, corporateId);
        SocketRequest request = new SocketRequest(messages, "getFleetInfo", this);
        request.setMode(14);
        sendRequest(request);
    }

    /**
     * Bus subscriber for booking changes. Action 6 closes any dialog and leaves the screen; action
     * 4 replaces the booking and redraws only when the ids match or no booking is held yet; action
     * 2 refreshes the address texts.
     */
    @Subscribe
    public void updateBook(BookingAction event) {
        switch (event.getAction()) {
            case 6:
                DialogHelper.closeMessage();
                forwardToActivity(new ActionEvent(1));
                break;
            case 4:
                Booking mBooking = (Booking) event.getObject();
                if (booking == null || booking.getBookId().equals(mBooking.getBookId())) {
                    booking = mBooking;
                    refreshView();
                }
                break;
            case 2:
                PlaceAddress destination = (PlaceAddress) event.getObject();
                // The booking is looked up by the id in the address, and the text is updated only
                // when it is the booking shown.
                Booking mBook = LocalDataStore.getInstance(getActivity()).getBooking(destination.getBookId());
                if (mBook == null || booking == null || !booking.getBookId().equals(mBook.getBookId()))
                    break;
                updateDestination(mBook.getDestination());
                if (mBook.getExtraDestination() != null && !mBook.getExtraDestination().isEmpty())
                    updateExtraDestination(mBook.getExtraDestination().get(0));
                break;
        }
    }

    /**
     * Uses lastPause as the base when set, otherwise now. The tick listener keeps duration current
     * for onStop.
     */
    private void startTripTimer() {
        if (lastPause != 0) {
            tvDurationNM.setBase(lastPause);
        } else {
            tvDurationNM.setBase(SystemClock.elapsedRealtime());
        }
        tvDurationNM.setOnChronometerTickListener(chronometer -> {
            updateTripDuration(chronometer);
        });
        tvDurationNM.start();
    }

    /**
     * Elapsed time is the current clock minus the base, e.g. base 10,000 and now 70,000 gives a
     * duration of 60,000 ms.
     */
    private void updateTripDuration(Chronometer chronometer) {
        duration = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.drop_off_activity;
    }

    public String getTitle() {
        return StringCaseUtils.capitalize(getString(R.string.psg_on_board));
    }

    /**
     * Stops the display, saves the elapsed duration with the current clock for the booking, and
     * turns duration back into a base so onStart can resume from it.
     */
    @Override
    public void onStop() {
        tvDurationNM.stop();

        if (booking != null) {
            LocalDataStore.getInstance(getActivity()).updateDuration(duration,
                    SystemClock.elapsedRealtime(), booking.getBookId());
        }

        // Example: a stop at clock 100,000 with 40,000 elapsed gives base 60,000, so a restart at
        // 130,000 shows 70 s, counting the time spent stopped.
        lastPause = SystemClock.elapsedRealtime() - duration;
        timerPaused = true;
        super.onStop();
    }

    /**
     * Restarts the chronometer only after onStop, then clears the flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (timerPaused) {
            startTripTimer();
        }
        timerPaused = false;
    }

    /**
     * Releases the map client only if one was built.
     */
    @Override
    public void onDestroy() {
        if (mapClient != null) {
            mapClient.clean();
        }
        super.onDestroy();
    }

    /**
     * When a hardware meter is on and forced, this button only shows whether the meter is
     * connected and starts no drop-off. Otherwise the driver confirms and processDropOff runs with
     * zero meter values.
     */
    @OnClick(R.id.tvDrop)
    protected void onDropOffClick() {
        Activity activity = getActivity();
        if(LocalDataStore.getInstance(activity).getHardwareMeter() && LocalDataStore.getInstance(activity).isForceMeter())
        {
            // 3: the hardware meter is connected
            if(getHardwareConnectionState() == 3)
            {
                DialogHelper.showMessage(activity, R.string.printer_connect_end_trip);
            }
            else
            {
                DialogHelper.showMessage(activity,R.string.printer_not_connect_end_trip);
            }
        }
        else
        {
            DialogHelper.showMessageConfirm(activity, R.string.confirm_drop_off, () -> onConfirmDropOff());
        }
    }

    /**
     * Zero values mean no meter readings: handleFareResponse ignores non-positive ones, and with
     * meter mode off the "drop" path does not read them.
     */
    private void onConfirmDropOff() {
        processDropOff(0.0, 0.0, 0.0);
    }

    /**
     * Ends the trip with a CarInfo's distance, amount, extra fee and end coordinates. No fresh
     * location is requested, and zero coordinates skip reverse geocoding.
     */
    public void processDropOffHardwareMeter(CarInfo carInfo, boolean hardwareMeterMode)
    {
        BaseDriverActivity.isProcessingReceipt = true;
        submitDropOff(carInfo.getDistance(), carInfo.getMoney(), carInfo.getExtra(),
                carInfo.getLatitude(), carInfo.getLongitude(), carInfo.get_hwData(), hardwareMeterMode);
    }

    /**
     * Same as the CarInfo overload for a RideInfo, which has no extra fee, so 0.0 is passed.
     */
    public void processDropOffHardwareMeter(RideInfo rideInfo, boolean hardwareMeterMode)
    {
        BaseDriverActivity.isProcessingReceipt = true;
        submitDropOff(rideInfo.getDistance(), rideInfo.getAmount(), 0.0,
                rideInfo.getEndLatitude(), rideInfo.getEndLongitude(), rideInfo.get_hwData(), hardwareMeterMode);
    }

    /**
     * Raises isProcessingReceipt before the asynchronous location request so the flag is up while
     * it runs; the meter values are passed on unchanged with meter mode off.
     */
    public void processDropOff(final double hardwareDistance, final double hardwareFare, final double extraFare) {
        BaseDriverActivity.isProcessingReceipt = true;
        // With no location fix the drop-off is abandoned, isProcessingReceipt is cleared and the
        // driver is told.
        updateLocation(location -> {
            if (location != null) {
                submitDropOff(hardwareDistance, hardwareFare, extraFare, location.getLatitude(), location.getLongitude(), null, false);
            } else {
                BaseDriverActivity.isProcessingReceipt = false;
                DialogHelper.showMessage(getActivity(), R.string.error_location_drop_off);
            }
        });
    }

    /**
     * Stores the meter values in fields because later asynchronous callbacks read them, then shows
     * a progress dialog. A non-zero end point is reverse-geocoded into the booking's destination
     * before the route request; if either coordinate is 0, it goes straight to the route request
     * with the stored destination.
     */
    private void submitDropOff(double hardwareDistance, double hardwareFare,
                               double extraFare, double latitude,double longitude,
                               String hwData, boolean hardwareMeterMode) {

        final Activity activity = getActivity();
        this.fareOverride = hardwareFare;
        this.otherFees = extraFare;
        this.hwDistance = hardwareDistance;
        this.hardwareMeterMode = hardwareMeterMode;
        this.hwData = hwData;

        DialogHelper.showProgress(activity);

        if (latitude != 0 && longitude != 0)
        {
            this.destLat = latitude;
            this.destLng = longitude;
            MapApiCallback listener = new MapApiCallback() {
                @Override
                public void onResponse(ApiResponse mResponse) {
                    // The geocoded place becomes the destination both in memory and in
                    // LocalDataStore, so the route and drop requests use the actual end point
                    // instead of the booked one.
                    SearchResultResponse geoCode = (SearchResultResponse) mResponse;
                    PlaceAddress searchDetail = geoCode.getSearchDetail();
                    booking.setDestination(searchDetail);
                    LocalDataStore localDataStore = LocalDataStore.getInstance(getActivity());
                    localDataStore.updateDestination(booking.getBookId(), searchDetail);
                    requestRouteDistance();
                }

                @Override
                public void onFailure(String result) {
                    BaseDriverActivity.isProcessingReceipt = false;
                    reportError("Place Detail Error Code: " + destLat + "," + destLng + result, booking.getBookId());
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    DialogHelper.showToast(activity, getString(R.string.server_unavailable) + " Error Code: " + result, false);
                }

                @Override
                public void onAuthError() {
                    BaseDriverActivity.isProcessingReceipt = false;
                    // Dropping the client forces createMapClient to build a new one after
                    // getMapToken has renewed the token.
                    mapClient = null;
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    DialogHelper.showToast(activity, getString(R.string.server_unavailable), false);
                    ((BaseDriverActivity) activity).getMapToken();
                }

                @Override
                public void onNetworkError() {
                    BaseDriverActivity.isProcessingReceipt = false;
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    DialogHelper.showToast(activity, R.string.error_connection, false);
                }
            };

            mapClient = createMapClient();
            mapClient.geoCoding(destLat + "," + destLng, listener);
        }
        else
        {
            requestRouteDistance();
        }
    }

    /**
     * Requests the route from pickup to destination and passes its distance to
     * computeTripDistance. The failure callbacks clear the flag, close the progress dialog and log
     * both endpoints; without a destination, the drop-off stops with the location error message.
     */
    private void requestRouteDistance() {
        Activity activity = getActivity();
        if (booking.getDestination() != null) {
            final String start = booking.getPickup().getLatLngString();
            final String end = booking.getDestination().getLatLngString();
            MapApiCallback directionListener = new MapApiCallback() {
                @Override
                public void onResponse(ApiResponse mResponse) {
                    DirectionResponse response = (DirectionResponse) mResponse;
                    computeTripDistance(response.getDistance());
                }

                @Override
                public void onFailure(String result) {
                    BaseDriverActivity.isProcessingReceipt = false;
                    DialogHelper.closeMessage();
                    reportError("Direction Error Code: " + start + "; " + end + "; " + result, booking.getBookId());
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    DialogHelper.showToast(activity, getString(R.string.server_unavailable) + " Error Code: " + result, false);
                }

                @Override
                public void onAuthError() {
                    BaseDriverActivity.isProcessingReceipt = false;
                    DialogHelper.closeMessage();
                    mapClient = null;
                    reportError("onAuthError: " + start + "; " + end + "; ", booking.getBookId());
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    DialogHelper.showToast(activity, getString(R.string.server_unavailable), false);
                    ((BaseDriverActivity) activity).getMapToken();
                }

                @Override
                public void onNetworkError() {
                    BaseDriverActivity.isProcessingReceipt = false;
                    DialogHelper.closeMessage();
                    reportError("onNetworkError: " + start + "; " + end + "; ", booking.getBookId());
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    DialogHelper.showToast(activity, R.string.error_connection, false);
                }
            };

            mapClient = createMapClient();
            mapClient.direction(start, end, true, directionListener);
        } else {
            BaseDriverActivity.isProcessingReceipt = false;
            DialogHelper.showMessage(activity, R.string.error_location_drop_off);
        }
    }

    /**
     * distanceGG is the routed distance from the directions reply. In meter mode the tour distance
     * comes from the meter when positive, otherwise from the waypoints, and the fare is requested
     * with getFleetFareForHW. Otherwise a positive carInfoTrip distance wins over the waypoint
     * distance, and the destination serialized by Gson, plus distanceGG and bookId, is sent as
     * "drop".
     */
    private void computeTripDistance(double distanceGG) {
        JSONObject data;
        try {
            if (booking.getDestination() != null) {
                Activity activity = getActivity();
                TripRouteInfo info = LocalDataStore.getInstance(activity).getListWayPoints(
                        booking.getBookId());
                if (hardwareMeterMode) {
                    if (hwDistance > 0) {
                        booking.getDestination().setDistanceTour(hwDistance);
                    } else {
                        booking.getDestination().setDistanceTour(info.getDistance());
                    }
                    LocalDataStore.getInstance(activity).updateDestinationAndDistanceHardware(booking.getDestination());
                    try {
                        JSONObject jData = new JSONObject();
                        jData.put("fleetId", DeviceDb.getInstance(activity).getFleetId());
                        jData.put("bookId", booking.getBookId());
                        if (!TextUtils.isEmpty(hwData)) {
                            jData.put("hwData", hwData);
                            jData.put("hwDFare", fareOverride);
                        }
                        sendRequest(new SocketRequest(jData, "getFleetFareForHW", this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (BaseDriverActivity.carInfoTrip != null && BaseDriverActivity.carInfoTrip.getDistance() > 0) {
                        booking.getDestination().setDistanceTour(BaseDriverActivity.carInfoTrip.getDistance());
                        data = new JSONObject(new Gson().toJson(booking.getDestination()));
                    } else {
                        booking.getDestination().setDistanceTour(info.getDistance());
                        data = new JSONObject(new Gson().toJson(booking.getDestination()));
                    }
                    data.put("distanceGG", distanceGG);
                    data.put("bookId", booking.getBookId());
                    sendRequest(new SocketRequest(data, "drop", this));
                    try {
                        // dropOff is called after the request has gone out, with both endpoint
                        // strings, the recorded trip locations and the waypoint distance as text;
                        // a failure in it is only printed, so it cannot undo the request.
                        dropOff(booking.getPickup().getLatLngString(), booking.getDestination().getLatLngString(),
                                info.getTripLocation(), info.getDistance() + "", booking.getBookId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                BaseDriverActivity.isProcessingReceipt = false;
                DialogHelper.showMessage(getActivity(), R.string.error_location_drop_off);
            }
        } catch (Exception e) {
            // Any failure while building the request ends the drop-off. dropOff is called with the
            // error text in place of the distance, the flag is cleared, the connection error is
            // shown and the message is logged.
            try {
                dropOff(booking.getPickup().getLatLngString(), booking.getDestination().getLatLngString(),
                        null, " DropOff Error " + hardwareMeterMode + e.getMessage() + " - " + e.getLocalizedMessage(), booking.getBookId());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            BaseDriverActivity.isProcessingReceipt = false;
            DialogHelper.showMessage(getActivity(), R.string.error_connection);
            reportError(e.getMessage(), booking.getBookId());
        }
    }

    /**
     * Only request code 1 with RESULT_OK is handled; a cancelled search changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            handleSearchResult(data);
        }
    }

    /**
     * The returned searchType picks the target. A drop address is saved locally, shown and sent as
     * updateBDestination with the address itself as payload; an extra destination is saved, shown
     * and sent as a one-item list with the booking and fleet ids in updateBExtraDestination.
     */
    private void handleSearchResult(Intent data) {
        SearchResultResponse response = (SearchResultResponse) data.getSerializableExtra("searchResult");
        PlaceAddress address = response.getSearchDetail();
        Activity activity = getActivity();
        SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
        switch (searchType) {
            case drop:
                LocalDataStore localDataStore = LocalDataStore.getInstance(activity);
                localDataStore.updateDestination(booking.getBookId(), address);
                updateDestination(address);
                try {
                    JSONObject dataAddress = new JSONObject(new Gson().toJson(address));
                    SocketRequest dropRequest = new SocketRequest(dataAddress, "updateBDestination", this);
                    sendRequest(dropRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case extra:
                ArrayList<PlaceAddress> arrayListDes = new ArrayList<>();
                arrayListDes.add(address);
                LocalDataStore.getInstance(activity).updateExDestination(booking.getBookId(), address);
                updateExtraDestination(address);

                try {
                    JSONArray dataAddress = new JSONArray(PlaceAddress.to(arrayListDes));
                    JSONObject jData = new JSONObject();
                    jData.put("bookId", booking.getBookId());
                    jData.put("fleetId", booking.getFleetId());
                    jData.put("extraDestination", dataAddress);
                    SocketRequest dropRequest = new SocketRequest(jData, "updateBExtraDestination", this);
                    sendRequest(dropRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * A null or empty address leaves the current text in place instead of blanking it.
     */
    public void updateDestination(PlaceAddress address) {
        if (address != null && !TextUtils.isEmpty(address.getAddress()))
            tvAddressToPickUp.setText(address.getAddress());
    }

    /**
     * Reveals the extra-destination row and icon once there is a non-empty address; nothing here
     * hides them again.
     */
    public void updateExtraDestination(PlaceAddress address) {
        if (address != null && !TextUtils.isEmpty(address.getAddress())) {
            rlExtraDes.setVisibility(View.VISIBLE);
            ic_ex_des.setVisibility(View.VISIBLE);
            tvAddressExtraDestination.setText(address.getAddress());
        }
    }

    @Override
    public void onSocketResponse(String event, RequestResult result) {
        // On failure the flag is cleared only for the two drop-off requests; other failed requests
        // change nothing here.
        if (!result.isSuccess()) {
            if ("drop".equals(event) || "getFleetFareForHW".equals(event)) {
                BaseDriverActivity.isProcessingReceipt = false;
            }
            return;
        }

        // A failed drop or fare request clears isProcessingReceipt above; the base class's error
        // toast closes the progress dialog.
        switch (event) {
            // The progress dialog is closed before the drop result is handled.
            case "drop":
                DialogHelper.closeMessage();
                handleDropResponse(result.getModel());
                break;

            case "updateBDestination":
            case "updateBExtraDestination":
                DialogHelper.closeMessage();
                break;

            case "getFleetInfo":
                handleFleetInfo(result.getModel());
                break;

            // The fare is handled first, then the progress dialog is closed.
            case "getFleetFareForHW":
                handleFareResponse(result.getModel());
                DialogHelper.closeMessage();
                break;

            case "getSOSPhoneNumber":
                handleSosNumber(result.getModel());
                break;

            // An "sos" reply needs no handling once the alert has been sent.
            case "sos":
                break;
            default:
                break;
        }
    }

    /**
     * Stores the server's SOS number, or an empty string when the reply has none, then dials;
     * dialSosNumber falls back to the default number when the stored one is empty.
     */
    private void handleSosNumber(Object object) {
        JSONObject jData = (JSONObject) object;
        try {
            String sosPhoneNumber = "";
            if (jData.has("SOSPhoneNumber") && !TextUtils.isEmpty(jData.getString("SOSPhoneNumber")))
                sosPhoneNumber = jData.getString("SOSPhoneNumber");
            DeviceDb.getInstance(getActivity()).addSOSNumber(sosPhoneNumber);
            dialSosNumber();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the SOS alert first, so it goes out even when the call permission is missing. Without
     * CALL_PHONE it requests the permission and returns, and the grant handler reopens the SOS
     * dialog instead of calling directly.
     */
    private void dialSosNumber() {
        Activity activity = getActivity();
        sendSosAlertAtLastLocation();
        String number = DeviceDb.getInstance(activity).getSOSNumber();
        if (TextUtils.isEmpty(number)) {
            LocalDataStore localDataStore = LocalDataStore.getInstance(activity);
            number = localDataStore.getSOSDefault();
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.CALL_PHONE },
                    permissionRequestCode);
            return;
        }

        String url = "";
        // With neither a stored nor a default SOS number no call is started.
        if (!TextUtils.isEmpty(number)) {
            url = "tel: " + number;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        startActivity(intent);

    }

    /**
     * Return code 1 means success here, and the data becomes the pending receipt with the meter
     * fare and extra fee applied when positive. Example: meter fare 25.5 with extra 0 sets the
     * fare to 25.5 and keeps the server's other fees. When the fragment is not added, the receipt
     * waits for onAttach.
     */
    private void handleFareResponse(Object model) {
        DataResponse response = DataResponse.get(model);
        int returnCode = response.getReturnCode();
        if (returnCode != 1) {
            BaseDriverActivity.isProcessingReceipt = false;
            reportError("Get Fare Error Code: " + returnCode, booking.getBookId());
        } else {
            receipt = response.getData();
            if (fareOverride > 0) {
                receipt.setFare(fareOverride);
            }
            if (otherFees > 0) {
                receipt.setOtherFees(otherFees);
            }
            if (isAdded()) {
                finishReceipt();
            }
        }
    }

    /**
     * Adds the stored tip, sets the booking to status 6, stores the receipt and clears the pending
     * one so it is stored once. It then lowers the flag and forwards ActionEvent(1) with the
     * booking id.
     */
    private void finishReceipt() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LocalDataStore localDataStore = LocalDataStore.getInstance(activity);
        receipt.setTip(localDataStore.getTip(receipt.getBookId()));
        localDataStore.updateStatus(receipt.getBookId(), 6);
        localDataStore.addReceipt(receipt);
        receipt = null;
        BaseDriverActivity.isProcessingReceipt = false;

        forwardToActivity(new ActionEvent(1, booking.getBookId()));
    }

    /**
     * Completes a receipt that arrived while the fragment was detached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (receipt != null) {
            finishReceipt();
        }
    }

    /**
     * Fleet flags decide whether both destinations can be edited and whether the trip timer is
     * shown; the processing flag is lowered here too.
     */
    private void handleFleetInfo(Object object) {
        TripFlags flags = TripFlags.get(object);
        mEditToDrop.setVisibility(flags.isEditDestination() ? View.VISIBLE : View.GONE);
        tvEditExtraDestination.setVisibility(flags.isEditDestination() ? View.VISIBLE : View.GONE);
        tvDurationNM.setVisibility(flags.isPobTimer() ? View.VISIBLE : View.GONE);
        BaseDriverActivity.isProcessingReceipt = false;
    }

    /**
     * Return code 200 means success: the chronometer stops, and a stored carInfoTrip overrides the
     * server's fare and distance where its values are positive. For example, an amount of 18.0
     * replaces the fare while 0 keeps it. carInfoTrip is then cleared so a later trip does not
     * reuse it, and the fare is stored with status 4 before forwarding. Any other code shows the
     * server error and the screen stays.
     */
    private void handleDropResponse(Object object) {
        TripFareResponse response = TripFareResponse.get(object);
        int returnCode = response.getReturnCode();
        if (returnCode != 200) {
            DialogHelper.showMessage(getActivity(), R.string.server_unavailable);
            reportError("Internal server error " + returnCode, booking.getBookId());
        } else {
            stopTripTimer();

            TripFare fare = response.getResponse();
            if (BaseDriverActivity.carInfoTrip != null) {
                if (BaseDriverActivity.carInfoTrip.getMoney() > 0 ) {
                    fare.setFare(BaseDriverActivity.carInfoTrip.getMoney());
                }
                if (BaseDriverActivity.carInfoTrip.getDistance() > 0) {
                    fare.setDistanceTour(BaseDriverActivity.carInfoTrip.getDistance());
                }
                BaseDriverActivity.carInfoTrip = null;
            }
            Activity activity = getActivity();
            LocalDataStore.getInstance(activity).updateStatus(fare.getBookId(), 4);
            LocalDataStore.getInstance(activity).addReceipt(fare);
            forwardToActivity(new ActionEvent(1, booking.getBookId()));
        }
        // Lowered on both the success and the error outcome.
        BaseDriverActivity.isProcessingReceipt = false;
    }

    private void stopTripTimer() {
        tvDurationNM.stop();
    }

    /**
     * Reloads the booking from storage on each resume so changes made elsewhere are shown, and
     * forwards ActionEvent(1) if it is gone. It then cancels all of the app's notifications and
     * renews the map token when the stored one has expired, ignoring any error from that.
     */
    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        assert activity != null;

        // A booking that was already null stays null, so the check below forwards away.
        if(booking != null) booking = LocalDataStore.getInstance(getContext()).getBooking(booking.getBookId());
        if (booking == null) {
            forwardToActivity(new ActionEvent(1));
            return;
        }

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        try {
            DeviceDb deviceDb = DeviceDb.getInstance(activity);
            if (deviceDb.isTokenExpired()) {
                ((QUpMainActivity) activity).getMapToken();
            }
        } catch (final Throwable ignored) {
        }
    }
}
