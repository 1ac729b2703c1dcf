/*
 * Drives the pick-up stage of a single booking: from arrival at the passenger, through start of
 * trip and pick-up, to a no-show or a cancel. The booking is found by id in LocalDataStore and
 * drawn by refreshBookView, and it is replaced whenever the store or a bus BookingAction supplies
 * a newer copy. Each driver action is confirmed in a dialog, may fetch a location, and is then
 * forwarded to the hosting activity as a SocketRequest that names this fragment. Results come back
 * through onSocketResponse, which sends each event name to its handler. State shared between
 * instances lives in the static pressArriveTime map and in the no-show elapsed time saved to
 * LocalDataStore.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdditionalFee;
import unnamed.AdditionalFeeAdapter;
import unnamed.ActionEvent;
import unnamed.ActionHolder;
import unnamed.BaseDriverActivity;
import unnamed.BaseFragment;
import unnamed.BookingAction;
import unnamed.BookingNotifications;
import unnamed.BookingStatus;
import unnamed.Booking;
import unnamed.CurrencyNumberUtils;
import unnamed.CountdownConfig;
import unnamed.DateFormatter;
import unnamed.DeviceUtils;
import unnamed.DialogHelper;
import unnamed.DriverStatus;
import unnamed.DropDownPopup;
import unnamed.ListUtils;
import unnamed.LocalDataStore;
import unnamed.ObjectWrapper;
import unnamed.PickUpResponse;
import unnamed.ReceiptRefreshEvent;
import unnamed.RequestResult;
import unnamed.SocketRequest;
import unnamed.StringCaseUtils;

/**
 * When a booking action succeeds, the fragment forwards an ActionEvent or calls goToDashboard
 * instead of navigating by itself, so the host activity decides which screen comes next.
 */
public class PickUpFragment extends BaseFragment {

    @BindView(R.id.drawable_ride_sharing)
    ImageView drawable_ride_sharing;

    @BindView(R.id.drawable_affiliate)
    ImageView draw_affiliate;

    @BindView(R.id.ic_ex_des)
    ImageView ic_ex_des;

    @BindView(R.id.imvInfo)
    View imvInfo;

    @BindView(R.id.llFlightInfo)
    LinearLayout llFlightInfo;

    @BindView(R.id.llDestination)
    LinearLayout llDestination;

    @BindView(R.id.tvAddressFrom)
    TextView mAddressFromView;

    @BindView(R.id.tvCustomerName)
    TextView mCustomerNameView;

    @BindView(R.id.tvFlightInfo)
    TextView mFlightView;

    @BindView(R.id.tvTimePickUp)
    TextView mTimePickUpView;

    @BindView(R.id.tvMeetGreet)
    TextView mMeetGreetView;

    @BindView(R.id.tvHourly)
    TextView mHourlyView;

    @BindView(R.id.tvNote)
    TextView mNoteView;

    @BindView(R.id.tvAddressDestination)
    TextView tvAddressDestination;

    @BindView(R.id.tvAddressExtraDestination)
    TextView tvAddressExtraDestination;

    @BindView(R.id.startTrip)
    Button startTrip;

    @BindView(R.id.tvEstimatePickUp)
    TextView tvEstimatePickUp;

    @BindView(R.id.tvAddlPickup)
    TextView tvAddlPickup;

    @BindView(R.id.tvTo)
    TextView tvTo;

    @BindView(R.id.containPickUp)
    LinearLayout mContainPickUpView;

    @BindView(R.id.btnArrived)
    Button mButtonArrived;

    @BindView(R.id.containMsg)
    View mButtonMessage;

    @BindView(R.id.containCall)
    View mButtonCall;

    /**
     * Looked up by hand rather than bound, because the layout may not contain it; every use checks
     * for null.
     */
    private View meetContainer;

    /**
     * Loaded in onViewCreated, reloaded in onResume and replaced by BookingAction pushes. Most
     * methods dereference it directly, so any path that finds it null leaves for the dashboard.
     */
    private Booking mBook;
    /**
     * Kept in a field so the popup listener and onDestroyView can dismiss the popup that is
     * currently open.
     */
    private DropDownPopup noShowPopup;
    /**
     * There is at most one live timer, because startNoShowCountdown cancels the previous one
     * before it creates another.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only while the no-show dialog is inflated; onTick writes the remaining time into it when
     * it is non-null.
     */
    private TextView durationView;
    private Dialog noShowDialog;
    /**
     * The number from the getMaskedPhoneNumber response; onCallClick prefers it over the booking's
     * own passenger phone.
     */
    private String phone;

    /**
     * Matched in onRequestPermissionsResult, so that only the CALL_PHONE request started by
     * dialPhone leads to a call.
     */
    private final int permissionRequestCode = 105;
    private String pendingCallPhone;

    /**
     * Posted on the arrive button to make it usable again after the arrive throttle delay. The
     * null check covers a callback that fires after the binding is gone.
     */
    private Runnable arriveDelayRunnable = new Runnable() {
        @Override
        public void run() {
            if (mButtonArrived != null) {
                mButtonArrived.setAlpha(1f);
                mButtonArrived.setClickable(true);
            }
        }
    };

    /**
     * Static so that the last arrive press survives recreation of the fragment. It holds the keys
     * "time" (epoch ms, stored as a string) and "bookId". It is created lazily in refreshBookView,
     * which onViewCreated always reaches before the arrive button can be tapped.
     */
    public static HashMap<String, String> pressArriveTime;

    /**
     * Arrive throttle in milliseconds: onViewCreated multiplies the stored value by 1000, so 30
     * becomes 30000.
     */
    private int arriveLimit = 0;

    /**
     * Milliseconds of the no-show countdown already used. It is restored from
     * LocalDataStore.getArrived and saved back in onDestroyView, so a recreated screen resumes the
     * countdown. The arrive handler treats 0 as "countdown not started yet".
     */
    private long countdownElapsed = 0;
    private boolean isRequestPending = false;

    @Override
    public int getLayoutResId() {
        return R.layout.pickup_activity;
    }

    /**
     * A saved instance state takes precedence over the arguments, so a recreated fragment reopens
     * the same booking even if its arguments changed.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meetContainer = ButterKnife.findById(view, R.id.containMeet);
        View btnMeetGreat = ButterKnife.findById(view, R.id.btnMeetGreat);
        // The meet-and-greet button is optional in the layout, so its listener is attached only
        // when the button is found.
        if (btnMeetGreat != null) btnMeetGreat.setOnClickListener(v -> onMeetGreetClick(v));

        String bookId = null;
        Activity a = getActivity();
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("bookId");
        } else if (getArguments() != null) {
            bookId = getArguments().getString("bookId");
        }
        if (bookId != null) mBook = LocalDataStore.getInstance(a).getBooking(bookId);
        // A missing id, or an id the store no longer knows, sends the driver to the dashboard. The
        // early return keeps every line below, which all read mBook, from running.
        if (mBook == null) {
            goToDashboard();
            return;
        }

        arriveLimit = LocalDataStore.getInstance(a).getArriveValue();
        arriveLimit = arriveLimit * 1000;

        CountdownConfig countdownConfig = LocalDataStore.getInstance(a).getNoShowModel();
        if (countdownConfig != null) {
            if (countdownConfig.isApplyCountDown()) {
                // The countdown resumes only for a booking already marked arrived with status 2.
                // For example, a 5-minute duration with 120000 ms restored makes the timer run for
                // the remaining 180000 ms.
                if (canNoShow()) {
                    countdownElapsed = LocalDataStore.getInstance(a).getArrived(bookId);
                    startNoShowCountdown(countdownConfig.getCountdownDuration());
                }
            }
        }
        assert a != null;
        NotificationManager manager = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification with the tag "direct_tag" whose id is this booking's hashCode.
        if (manager != null) manager.cancel("direct_tag", mBook.hashCode());
        refreshBookView();
    }

    private void onMeetGreetClick(View v) {
        openMeetGreet();
    }

    /**
     * Reloads the booking because the stored copy may have changed or been deleted while the
     * screen was paused; a deleted booking sends the driver to the dashboard.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBook != null) {
            mBook = LocalDataStore.getInstance(getContext()).getBooking(mBook.getBookId());
        }
        if (mBook == null) goToDashboard();
        isRequestPending = false;
    }

    /**
     * The no-show and cancel menu is inflated only before the trip is started; refreshBookView
     * calls setHasOptionsMenu in that same state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mBook != null) {
            if (!mBook.isStartTrip()) {
                inflater.inflate(R.menu.noshow_cancel, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.actionNoShow:
                onNoShowMenuClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * True only when the booking has status 2 and is already marked arrived. It gates both
     * resuming the countdown and one of the no-show menu modes.
     */
    private boolean canNoShow() {
        return mBook.getStatus() == 2
                && mBook.isArrived();
    }

    /**
     * Anchors a drop-down on the menu item's view. The boolean given to QuickActionView depends on
     * the no-show config: false when the config is inactive, isStartTrip when it is active without
     * a countdown, canNoShow when it applies a countdown, and isStartTrip when there is no config
     * at all.
     */
    public void onNoShowMenuClick() {
        View v = findViewFromActivity(R.id.actionNoShow);
        noShowPopup = new DropDownPopup(v);
        QuickActionView quickActionView;
        CountdownConfig countdownConfig = LocalDataStore.getInstance(getActivity()).getNoShowModel();
        if (countdownConfig != null) {
            if (!countdownConfig.isActive()) {
                quickActionView = new QuickActionView(getActivity(), false);
            } else {
                if (!countdownConfig.isApplyCountDown()) {
                    quickActionView = new QuickActionView(getActivity(), mBook.isStartTrip());
                } else {
                    quickActionView = new QuickActionView(getActivity(), canNoShow());
                }
            }
        } else {
            quickActionView = new QuickActionView(getActivity(), mBook.isStartTrip());
        }
        // Both choices run their flow first and then close the popup held in noShowPopup.
        quickActionView.setListener(new QuickActionView.Listener() {
            @Override
            public void onNoShow() {
                handleNoShow();
                noShowPopup.dismiss();
            }

            @Override
            public void onCancel() {
                confirmCancel();
                noShowPopup.dismiss();
            }
        });
        noShowPopup.setContentView(quickActionView);
        noShowPopup.showLikePopDownMenu();
    }

    /**
     * Action 4 carries a Booking; it is accepted only when no booking is loaded or the ids match,
     * so updates for other jobs never replace this screen's booking. Action 6 closes any open
     * message and forwards ActionEvent(1).
     */
    @Subscribe
    public void updateBook(BookingAction bookingAction) {
        switch (bookingAction.getAction()) {
            case 4:
                Booking book = ((Booking) bookingAction.getObject());
                if (mBook == null || mBook.getBookId().equals(book.getBookId())) {
                    mBook = book;
                    refreshBookView();
                }
                break;
            case 6:
                DialogHelper.closeMessage();
                forwardToActivity(new ActionEvent(1));
                break;
        }
    }

    /**
     * Action 1 is forwarded as ActionEvent(4), the same event that goToDashboard sends.
     */
    @Subscribe
    public void updateActionBar(ActionHolder actionHolder) {
        switch (actionHolder.getAction()) {
            case 1:
                forwardToActivity(new ActionEvent(4));
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved under "bookId", the key that onViewCreated reads first on recreation.
        if (mBook != null) outState.putSerializable("bookId", mBook.getBookId());
        super.onSaveInstanceState(outState);
    }

    /**
     * When checkMultiNavigation returns 0, the in-app navigation screen opens directly; any other
     * value offers the chooser.
     */
    @OnClick(R.id.navigation)
    void onNavigationClick() {
        final Activity a = getActivity();
        if (a == null) throw new AssertionError();
        if (LocalDataStore.getInstance(a).checkMultiNavigation() == 0) {
            startActivity(NavigationActivity.getIntent(a, mBook.getBookId(), false, false));
        } else {
            showNavigationOptions();
        }
    }

    private void showNavigationOptions() {
        final Activity a = getActivity();
        if (a == null) throw new AssertionError();
        AlertDialog.Builder alertDialogBuilder = DialogHelper.getBuilder(a);
        alertDialogBuilder.setTitle(getString(R.string.select_navigation));
        // The "which" index follows the order of items in R.array.navigation_option, so reordering
        // that array changes which branch each row runs.
        alertDialogBuilder.setItems(R.array.navigation_option, (dialog, which) -> {
            switch (which) {
                case 0:
                    // in-app navigation
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    startActivity(NavigationActivity.getIntent(activity, mBook.getBookId(), false, false));
                    dialog.cancel();
                    break;
                case 1:
                    // Google Maps app
                    try {
                        if (getActivity() == null) {
                            return;
                        }
                        if (mBook != null) {
                            // For any status other than 5, the route starts at the driver's
                            // current location, so the URL is built inside the location callback.
                            if (mBook.getStatus() != 5) {
                                updateLocation(location -> {
                                    String NAVIGATION_URL = "https://maps.google.com/maps?" +
                                            "saddr=" + location.getLatitude() + "," +
                                            location.getLongitude() + "&" +
                                            "daddr=" + mBook.getPickup().getLatLngString() + "&" +
                                            "output=classic&dg=brw";
                                    Uri mapUri = Uri.parse(NAVIGATION_URL);
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    // When the maps package cannot handle the URI, the same URI
                                    // goes to any viewer through a plain ACTION_VIEW intent.
                                    if (mapIntent.resolveActivity(a.getPackageManager()) != null) {
                                        startActivity(mapIntent);
                                    } else {
                                        startActivity(new Intent(Intent.ACTION_VIEW, mapUri));
                                    }
                                });
                            } else {
                                // For status 5, only the pickup point is shown, so no location
                                // lookup is needed.
                                String NAVIGATION_URL = "http://maps.google.com/maps?q=" +
                                        mBook.getPickup().getLatLngString();
                                Uri mapUri = Uri.parse(NAVIGATION_URL);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                if (mapIntent.resolveActivity(a.getPackageManager()) != null) {
                                    startActivity(mapIntent);
                                } else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, mapUri));
                                }
                            }
                        }
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Waze, or its store page when it is not installed
                    FragmentActivity activity3 = getActivity();
                    if (activity3 == null) {
                        return;
                    }
                    // Navigation needs the current location only when the app is installed;
                    // otherwise the store page is opened.
                    boolean isWazeInstalled = DeviceUtils.isWazeInstalled(activity3);
                    if (isWazeInstalled) {
                        updateLocation(this::openWazeNavigation);
                    } else {
                        // The market scheme is tried first. When no store app can handle it, the
                        // ActivityNotFoundException falls back to the web URL.
                        try {
                            String url = "market://details?id=com.waze";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            String url = "https://play.google.com/store/apps/details?id=com.waze";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    }
                    break;
            }
        }).setPositiveButton(R.string.cancel, PickUpFragment::cancelDialog);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * For any status other than 5, the app navigates to the pickup coordinates. For status 5, it
     * only centres the map on the driver's own location at zoom 10.
     */
    private void openWazeNavigation(Location location) {
        if (mBook != null) {
            Uri mapUri = null;
            if (mBook.getStatus() != 5) {
                String URL_NAVIGATION_WAZE = "waze://?ll="
                        + mBook.getPickup().getLatLngString()
                        + "&navigate=yes";
                mapUri = Uri.parse(URL_NAVIGATION_WAZE);
            } else {
                String URL_SEARCH_WAZE = "waze://?ll="
                        + location.getLatitude()
                        + ","
                        + location.getLongitude()
                        + "&z=10";
                mapUri = Uri.parse(URL_SEARCH_WAZE);
            }
            startActivity(new Intent(Intent.ACTION_VIEW, mapUri));
        }
    }

    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Passes the passenger name and the localized status text of the booking.
     */
    void openMeetGreet() {
        startActivity(MeetGreatActivity.getIntent(getActivity(), mBook.getPsgName(), getString(mBook.getStatusString())));
    }

    /**
     * The masked number is preferred, with the booking's passenger phone as the fallback. When
     * both are empty, a toast is shown and no dialog appears. Otherwise a confirm dialog titled
     * with the number leads to the call.
     */
    @OnClick(R.id.containCall)
    void onCallClick() {
        try {
            String phone = this.phone;
            if (TextUtils.isEmpty(phone)) phone = mBook.getPsgPhone();
            if (TextUtils.isEmpty(phone)) {
                DialogHelper.showToast(getActivity(), R.string.none_phone, false);
                return;
            }
            // Copied into a new local because the lambda below needs an effectively final
            // variable.
            String finalPhone = phone;
            DialogHelper.showMessageTitleConfirm(getActivity(), phone, R.string.cancel, R.string.call,
                    () -> callPassengerConfirmed(finalPhone));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callPassengerConfirmed(String phone){
        dialPhone(phone);
    }

    /**
     * An ACTION_CALL intent requires the CALL_PHONE permission. Without it, a request is started
     * instead, and the call is retried from onRequestPermissionsResult.
     */
    private void dialPhone(String phone){
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            String uri = "tel: " + phone;
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
        } else {
            pendingCallPhone = phone;
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, permissionRequestCode);
        }
    }

    /**
     * After a grant, the call is placed to the number that started the request. Other request codes, and denials,
     * go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode && permissions.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialPhone(pendingCallPhone != null ? pendingCallPhone : mBook.getPsgPhone());
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * With a countdown, the remaining time decides the path. For a 5-minute duration, 300000 minus
     * 299900 elapsed leaves 100 ms, which is at most 150, so the confirm appears. With 200000
     * elapsed, 100000 ms remain and the countdown dialog is shown. Without a countdown, the
     * confirm appears at once, and without any config nothing happens.
     */
    void handleNoShow() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        CountdownConfig countdownConfig = LocalDataStore.getInstance(activity).getNoShowModel();
        if (countdownConfig == null) {
            return;
        }
        if (countdownConfig.isApplyCountDown()) {
            long countDuration = countdownConfig.getCountdownDuration() * 60000L;
            if (countDuration - countdownElapsed > 150) {
                showNoShowDialog(countdownConfig.getCountdownDuration());
            } else {
                confirmNoShow();
            }
        } else {
            confirmNoShow();
        }
    }

    /**
     * durationView is bound before the timer restarts, so the first tick already writes into this
     * dialog. The restart resumes from countdownElapsed rather than from the full duration.
     */
    private void showNoShowDialog(long duration) {
        final Activity a = getActivity();
        if (a != null) {
            @SuppressLint("InflateParams")
            View view = a.getLayoutInflater().inflate(R.layout.noshow_dialog, null, false);
            durationView = ButterKnife.findById(view, R.id.tvDuration);
            startNoShowCountdown(duration);
            noShowDialog = DialogHelper.getBuilder(a)
                    .setView(view)
                    .setPositiveButton(R.string.ok, PickUpFragment::dismissDialog)
                    .show();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * The duration is in minutes. For 3 minutes, durationMillis is 180000; with 60000 already
     * elapsed, the timer runs 120000 ms and ticks every 10 ms. A tick with 119990 ms left stores
     * an elapsed time of 60010. If nothing remains, the platform timer finishes straight away.
     */
    private void startNoShowCountdown(long duration) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        final long durationMillis = duration * 60 * 1000;
        countDownTimer = new CountDownTimer(durationMillis - countdownElapsed, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownElapsed = durationMillis - millisUntilFinished;
                if (durationView != null) durationView.setText(DateFormatter.getMin(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Closes the countdown dialog when time runs out. countdownElapsed keeps the value
                // from the last tick.
                if (noShowDialog != null && noShowDialog.isShowing()) noShowDialog.cancel();
            }
        };
        countDownTimer.start();
    }

    /**
     * Only a confirmed dialog continues to performNoShow.
     */
    private void confirmNoShow() {
        DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_no_show, this::performNoShow);
    }

    /**
     * sendNoShow receives its location through the updateLocation callback.
     */
    private void performNoShow() {
        if (mBook == null) {
            goToDashboard();
            return;
        }
        updateLocation(this::sendNoShow);
    }

    /**
     * The "geo" array is ordered longitude then latitude. It is omitted when no location was
     * obtained, leaving only bookId.
     */
    private void sendNoShow(Location location) {
        try {
            JSONObject param = new JSONObject()
                    .put("bookId", mBook.getBookId());
            JSONArray geo = new JSONArray();
            if (location != null) {
                geo.put(location.getLongitude());
                geo.put(location.getLatitude());
                param.put("geo", geo);
            }
            sendRequest(param, "noShow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the activity before the dialog opens, so the confirm callback uses that same
     * activity for the progress dialog.
     */
    @OnClick(R.id.startTrip)
    void onStartTripClick() {
        Activity activity = getActivity();
        DialogHelper.showMessageConfirm(activity, R.string.confirm_start_trip, () -> startTripWithLocation(activity));
    }

    private void startTripWithLocation(Activity activity) {
        updateLocation(location -> sendStartTrip(activity, location));
    }

    /**
     * The progress dialog is shown before the null check. The JSON failure path closes it, and a
     * successful "startTrip" response closes it in onSocketResponse.
     */
    private void sendStartTrip(Activity activity, Location location) {
        try {
            DialogHelper.showProgress(activity);
            if (mBook == null) {
                goToDashboard();
                return;
            }
            JSONObject params = new JSONObject().put("bookId", mBook.getBookId());
            if (location != null) {
                JSONArray geo = new JSONArray();
                geo.put(location.getLongitude());
                geo.put(location.getLatitude());
                params.put("geo", geo);
            }
            // Forwarded directly rather than through sendRequest, because the progress dialog is
            // already showing.
            forwardToActivity(new SocketRequest(params, "startTrip", this));
        } catch (JSONException e) {
            DialogHelper.closeMessage();
            e.printStackTrace();
        }
    }

    void confirmCancel() {
        DialogHelper.showMessageConfirm(getActivity(), R.string.comfirm_cancel, this::sendCancel);
    }

    /**
     * Refused while isNotCompleteBook is true. Otherwise the button is dimmed and made unclickable
     * so repeated taps cannot resend "arrive". The press is recorded in the static map for
     * refreshBookView. The button is re-enabled after arriveLimit only when the arrive limit is
     * on; otherwise it stays disabled.
     */
    @OnClick(R.id.btnArrived)
    protected void onArrivedClick() {
        if(LocalDataStore.getInstance(getContext()).isNotCompleteBook()){
            DialogHelper.showMessage(getActivity(),R.string.error_arrived);
            return;
        }
        mButtonArrived.setClickable(false);
        mButtonArrived.setAlpha(0.3f);
        updateLocation(this::sendArrive);
        pressArriveTime.put("time", String.valueOf(System.currentTimeMillis()));
        pressArriveTime.put("bookId", mBook.getBookId());
        if(LocalDataStore.getInstance(getActivity()).isArriveLimit()) {
            mButtonArrived.postDelayed(arriveDelayRunnable, arriveLimit);
        }
    }

    /**
     * Two requests are sent. "arrive" carries geo as [longitude, latitude]. "f1" carries
     * [latitude, longitude, bookId] with mode 15 and no callback. Without a location, "arrive" has
     * only bookId, and "f1" still goes out with an empty array.
     */
    private void sendArrive(Location location) {
        try {
            JSONObject param = new JSONObject()
                    .put("bookId", mBook.getBookId());
            JSONArray geoSocket = new JSONArray();
            JSONArray geo = new JSONArray();
            if (location != null) {
                geo.put(location.getLongitude());
                geo.put(location.getLatitude());

                geoSocket.put(location.getLatitude());
                geoSocket.put(location.getLongitude());
                param.put("geo", geo);

                geoSocket.put(mBook.getBookId());
            }
            sendRequest(param, "arrive");
            SocketRequest req = new SocketRequest(geoSocket, "f1", null);
            req.setMode(15);
            forwardToActivity(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the messages screen for this booking with request code 1001.
     */
    @OnClick(R.id.containMsg)
    protected void onMessagesClick() {
        Intent i = new Intent(getActivity(), MessagesActivity.class);
        i.putExtra("bookId", mBook.getBookId());
        startActivityForResult(i, 1001);
    }

    /**
     * Refused while isNotCompleteBook is true. When the hardware meter and force-meter flags are
     * both set, every branch ends with a message and a return, so this click never sends "pickup".
     * The message shown depends on getHardwareConnectionState and on whether the meter is
     * connected. Otherwise a confirm dialog leads to pickUpWithLocation.
     */
    @OnClick(R.id.btnPickUp)
    protected void onPickUpClick(){
        final Activity a = getActivity();
        LocalDataStore localDataStore = LocalDataStore.getInstance(a);
        if(localDataStore.isNotCompleteBook()){
            DialogHelper.showMessage(getActivity(),R.string.error_arrived);
            return;
        }

        if(localDataStore.getHardwareMeter() && localDataStore.isForceMeter()){
            if (getHardwareConnectionState() != 3) {
                //meter connected?
                if (!BtMeterApplication.getAppInstance().isMeterConnected()) {
                    DialogHelper.showMessage(a, R.string.printer_not_connect_start_trip);
                    return;
                } else {
                    DialogHelper.showMessage(a, R.string.printer_connect_start_trip);
                    return;
                }
            } else {
                DialogHelper.showMessage(a, R.string.printer_connect_start_trip);
                return;
            }
        } else {
            DialogHelper.showMessageConfirm(a, R.string.confirm_pick_up, () -> pickUpWithLocation(a));
        }

    }

    private void pickUpWithLocation(Activity a) {
        updateLocation(location -> sendPickUp(a, location));
    }

    /**
     * isProcessingDropOff is set before sending. It is cleared on a JSON failure here, or at the
     * end of handlePickUpResponse.
     */
    private void sendPickUp(Activity a, Location location) {
        try {
            BaseDriverActivity.isProcessingDropOff = true;
            JSONObject param = new JSONObject()
                    .put("bookId", mBook.getBookId());
            if (location != null) {
                JSONArray geo = new JSONArray();
                geo.put(location.getLongitude());
                geo.put(location.getLatitude());
                param.put("geo", geo);

                // OTWdistance is the distance of the way points recorded for this booking, and it
                // is sent only together with a location.
                double distance = LocalDataStore.getInstance(a).getListWayPointsOTW(mBook.getBookId()).getDistance();
                param.put("OTWdistance", distance);
            }
            sendRequest(param, "pickup");
        } catch (JSONException e) {
            BaseDriverActivity.isProcessingDropOff = false;
            e.printStackTrace();
        }
    }

    @OnClick(R.id.llFlightInfo)
    void onFlightInfoClick() {
        requestFlightInfo();
    }

    /**
     * Sends a request only when the booking has a flight ident; the departure time travels with
     * it. The reply reaches showFlightInfoDialog.
     */
    private void requestFlightInfo() {
        try {
            if (!TextUtils.isEmpty(mBook.getIdent())) {
                JSONObject param = new JSONObject();
                param.put("ident", mBook.getIdent());
                param.put("departuretime", mBook.getDepartureTime());
                forwardToActivity(new SocketRequest(param, "getFlightInfo", this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "pickup" without any geo data. When no booking is loaded, the first stored booking is
     * used, which expects the stored list to be non-empty. Only JSONException is caught here.
     */
    public void callSocketPickUpWithMeter() {
        try {
            BaseDriverActivity.isProcessingDropOff = true;
            final Activity a = getActivity();
            DialogHelper.showProgress(a);
            if (mBook == null) {
                LocalDataStore localDataStore = LocalDataStore.getInstance(a);
                List<Booking> listBook = localDataStore.getBook();
                mBook = listBook.get(0);
            }
            JSONObject params = new JSONObject().put("bookId", mBook.getBookId());
            forwardToActivity(new SocketRequest(params, "pickup", this));
        } catch (JSONException e) {
            BaseDriverActivity.isProcessingDropOff = false;
            e.printStackTrace();
        }
    }

    /**
     * Every request sent through here shows a progress dialog, which the matching case in
     * onSocketResponse closes when it succeeds.
     */
    private void sendRequest(Object param, String event) {
        DialogHelper.showProgress(getActivity());
        forwardToActivity(new SocketRequest(param, event, this));
    }

    /**
     * Unsuccessful results return here, so no handler below runs for them.
     */
    @Override
    public void onSocketResponse(String event, RequestResult socketResponse) {
        if (!socketResponse.isSuccess()) {
            return;
        }
        Object response;
        switch (event) {
            case "arrive":
                DialogHelper.closeMessage();
                // The countdown starts only if it has not run yet (elapsed 0), so a repeated
                // arrive response does not restart it.
                if (countdownElapsed == 0) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    CountdownConfig countdownConfig = LocalDataStore.getInstance(activity).getNoShowModel();
                    if (countdownConfig != null) {
                        if (countdownConfig.isApplyCountDown()) {
                            startNoShowCountdown(countdownConfig.getCountdownDuration());
                        }
                    }
                }
                // The arrived flag is set in memory and in the store, so canNoShow and
                // refreshBookView see it after the screen is recreated.
                mBook.setIsArrived(true);
                LocalDataStore.getInstance(getActivity()).updateStatus(mBook.getBookId(), true);
                bus.post(new ReceiptRefreshEvent());
                break;
            case "pickup":
                DialogHelper.closeMessage();
                response = socketResponse.getModel();
                handlePickUpResponse(response);
                break;

            case "noShow":
                DialogHelper.closeMessage();
                response = socketResponse.getModel();
                handleNoShowResponse(response);
                break;

            case "startTrip":
                DialogHelper.closeMessage();
                response = socketResponse.getModel();
                handleStartTripResponse(response);
                break;

            case "getMaskedPhoneNumber":
                response = socketResponse.getModel();
                handleMaskedPhone(response);
                break;
            case "getFlightInfo":
                response = socketResponse.getModel();
                showFlightInfoDialog(response);
                break;
        }

    }

    /**
     * Gate labels read "terminal - gate", with "--" for any missing or empty part. Times are epoch
     * seconds multiplied by 1000. The scheduled departure and the estimated arrival fall back to
     * the booking's own times when the response value is absent or 0. A JSONException leaves the
     * remaining fields blank, but the dialog still opens.
     */
    private void showFlightInfoDialog(Object response) {
        final JSONObject resp = (JSONObject) response;
        final Activity a = getActivity();
        if (a != null) {
            @SuppressLint("InflateParams")
            View dialogView = a.getLayoutInflater().inflate(R.layout.dialog_flight_info, null, false);
            TextView tvAirName = ButterKnife.findById(dialogView, R.id.tv_air_name);
            TextView tvToFrom = ButterKnife.findById(dialogView, R.id.tv_to_from);
            TextView tvStatus = ButterKnife.findById(dialogView, R.id.tv_status);
            TextView tvScheduleDeparture = ButterKnife.findById(dialogView, R.id.tv_schedule_departure);
            TextView tvScheduleArrival = ButterKnife.findById(dialogView, R.id.tv_schedule_arrival);
            TextView tvEstimatedDeparture = ButterKnife.findById(dialogView, R.id.tv_estimated_departure);
            TextView tvEstimatedArrival = ButterKnife.findById(dialogView, R.id.tv_estimated_arrival);
            TextView tvGateDeparture = ButterKnife.findById(dialogView, R.id.tv_gate_departure);
            TextView tvGateArrival = ButterKnife.findById(dialogView, R.id.tv_gate_arrival);
            try {
                tvAirName.setText(mBook.getAirlineAndFlight());
                tvGateDeparture.setText(String.format("%s - %s",
                        (resp.has("terminal_orig") && !TextUtils.isEmpty(resp.getString("terminal_orig"))) ? resp.getString("terminal_orig") : "--",
                        (resp.has("gate_orig") && !TextUtils.isEmpty(resp.getString("gate_orig"))) ? resp.getString("gate_orig") : "--"));
                tvGateArrival.setText(String.format("%s - %s",
                        (resp.has("terminal_dest") && !TextUtils.isEmpty(resp.getString("terminal_dest"))) ? resp.getString("terminal_dest") : "--",
                        (resp.has("gate_dest") && !TextUtils.isEmpty(resp.getString("gate_dest"))) ? resp.getString("gate_dest") : "--"));

                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("h:mm aa, MMM dd yyyy", Locale.getDefault());
                if (resp.has("filed_departuretime") && resp.getLong("filed_departuretime") > 0) {
                    tvScheduleDeparture.setText(dateTimeFormat.format(new Date(resp.getLong("filed_departuretime") * 1000L)));
                } else {
                    tvScheduleDeparture.setText(dateTimeFormat.format(new Date(mBook.getDepartureTime() * 1000L)));
                }
                if (resp.has("actualdeparturetime") && resp.getLong("actualdeparturetime") > 0) {
                    tvEstimatedDeparture.setText(dateTimeFormat.format(new Date(resp.getLong("actualdeparturetime") * 1000L)));
                }
                if (resp.has("estimatedarrivaltime") && resp.getLong("estimatedarrivaltime") > 0) {
                    tvEstimatedArrival.setText(dateTimeFormat.format(new Date(resp.getLong("estimatedarrivaltime") * 1000L)));
                } else {
                    tvEstimatedArrival.setText(dateTimeFormat.format(new Date(mBook.getArrivalTime() * 1000L)));
                }
                if (resp.has("histories")) {
                    JSONArray histories = resp.getJSONArray("histories");
                    if (histories != null && histories.length() > 0) {
                        // The last history entry is read as the current one, despite the variable
                        // name.
                        JSONObject first = histories.getJSONObject(histories.length() - 1);
                        tvToFrom.setText(first.has("long_desc") ? first.getString("long_desc") : null);

                        String status = first.getString("eventcode");
                        tvStatus.setText(!TextUtils.isEmpty(status) ? status.toUpperCase() : "N/A");

                        JSONObject flightInfo = first.getJSONObject("flight");
                        if (flightInfo.has("filed_arrivaltime") && flightInfo.getLong("filed_arrivaltime") > 0) {
                            tvScheduleArrival.setText(dateTimeFormat.format(new Date(flightInfo.getLong("filed_arrivaltime") * 1000L)));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DialogHelper.getBuilder(a)
                    .setView(dialogView)
                    .setPositiveButton(R.string.close, PickUpFragment::dismissFlightDialog)
                    .show();
        }
    }

    private static void dismissFlightDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Removes the pending re-enable callback and saves the elapsed countdown before the views go,
     * so the next instance resumes the countdown from this point.
     */
    @Override
    public void onDestroyView() {
        if (mButtonArrived != null) mButtonArrived.removeCallbacks(arriveDelayRunnable);
        if (noShowPopup != null) noShowPopup.dismiss();
        if (countDownTimer != null) countDownTimer.cancel();
        if (noShowDialog != null && noShowDialog.isShowing()) noShowDialog.dismiss();
        if (mBook != null) {
            LocalDataStore.getInstance(getActivity()).setArrived(mBook.getBookId(), countdownElapsed);
        }
        super.onDestroyView();
    }
    /**
     * The response is a JSONArray whose first element is the masked number. For status 5, the
     * stored own phone from LocalDataStore is used instead. In both cases the number is written to
     * the booking and to the phone field. With no number, bookings of status 2 or 5 show "name/
     * phone" in the name view.
     */
    private void handleMaskedPhone(Object response) {
        try {
            JSONArray jsonArray = (JSONArray) response;
            if (jsonArray.length() > 0 && !TextUtils.isEmpty(jsonArray.getString(0))) {
                if (mBook.getStatus() == 5) {
                    mBook.setPsgPhone(LocalDataStore.getInstance(getActivity()).getPhone());
                    phone = LocalDataStore.getInstance(getActivity()).getPhone();
                } else {
                    mBook.setPsgPhone(jsonArray.getString(0));
                    phone = jsonArray.getString(0);
                }
            } else {
                if (mBook.getStatus() == 2
                        || mBook.getStatus() == 5)
                    mCustomerNameView.setText(String.format("%s/ %s", mBook.getPsgName(), mBook.getPsgPhone()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "code" leaves 0, which shows the generic error. On code 1, the booking becomes
     * status 2 with the trip started, the queue flag is cleared and the reminder deleted.
     * ShowNavigate is set and persisted just before launchNavigationIfNeeded reads it and clears
     * it.
     */
    private void handleStartTripResponse(Object response) {
        JSONObject resp = (JSONObject) response;
        int code = 0;
        try {
            code = resp.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (code) {
            case 1:
                mBook.setStatus(2);
                mBook.setIsStartTrip(true);
                FragmentActivity activity = getActivity();
                LocalDataStore localDataStore = LocalDataStore.getInstance(activity);
                localDataStore.updateStatusAndStartTrip(mBook.getBookId(), 2);
                localDataStore.setJoinQueue(false);
                // remove the booking reminder
                assert activity != null;
                BookingNotifications.deleteRemind(activity, mBook.getBookId());
                forwardToActivity(new ActionEvent(1, mBook.getBookId()));
                mBook.setShowNavigate(true);
                LocalDataStore.getInstance(activity).updateBook(mBook);
                launchNavigationIfNeeded();
                break;
            case 2:
                DialogHelper.showMessage(getActivity(), R.string.has_other_job);
                break;
            case 3:
                DialogHelper.showMessage(getActivity(), R.string.driver_is_book_off);
                break;
            default:
                DialogHelper.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }

    }

    /**
     * Code 1 leaves for the dashboard only when the trip has not started. Code 2 shows a message
     * that leads to the dashboard. Code 3 lets the driver call the stored phone or keep the ride.
     * Any other code shows the generic error.
     */
    @Subscribe
    public void onCancelResponse(ObjectWrapper obj) {
        Integer code = (Integer) obj.getObject();
        switch (code) {
            case 1:
                if (!mBook.isStartTrip()) {
                    DialogHelper.closeMessage();
                    goToDashboard();
                }
                break;
            case 2:
                DialogHelper.showMessage(getActivity(), R.string.inform_job_cancel_as_customer, this::goToDashboard);
                break;
            case 3:
                final Activity a = getActivity();
                DialogHelper.showMessageConfirm(a, R.string.inform_job_overtime_cancel, R.string.call, R.string.continue_ride,
                        () -> callFleetPhone(a), PickUpFragment::doNothing);
                break;
            default:
                DialogHelper.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }
    }

    /**
     * The "continue ride" choice needs no action, so this callback is empty.
     */
    private static void doNothing() {

    }

    /**
     * Dials the phone number held in LocalDataStore, not the booking's passenger phone.
     */
    private void callFleetPhone(Activity a) {
        try {
            String phone = LocalDataStore.getInstance(a).getPhone();
            dialPhone(phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ActionEvent(4) is the event the host activity receives for leaving this screen.
     */
    private void goToDashboard() {
        forwardToActivity(new ActionEvent(4));
    }

    /**
     * The delay defaults to arriveLimit, or to the time since the recorded press. With arriveLimit
     * 30000 and a press 10000 ms ago, 10000 is below 29000, so the button is dimmed and re-enabled
     * after 20000 ms. Without the limit, an arrived booking keeps the button disabled.
     */
    private void refreshBookView() {
        if (null == pressArriveTime) pressArriveTime = new HashMap<>();
        final Activity a = getActivity();
        long delay = arriveLimit;
        if (!TextUtils.isEmpty(pressArriveTime.get("time"))
                && mBook.getBookId().equals(pressArriveTime.get("bookId"))) {
            delay = System.currentTimeMillis() - Long.valueOf(pressArriveTime.get("time"));
        }
        assert a != null;
        if (!LocalDataStore.getInstance(a).isArriveLimit() && mBook.isArrived()) {
            mButtonArrived.setClickable(false);
            mButtonArrived.setAlpha(0.3f);
        } else if (delay < arriveLimit - 1000) {
            mButtonArrived.setClickable(false);
            mButtonArrived.setAlpha(0.3f);
            mButtonArrived.postDelayed(arriveDelayRunnable, arriveLimit - delay);
        }
        bus.post(new ReceiptRefreshEvent());
        mCustomerNameView.setText(mBook.getPsgName());
        if (mBook.getRank() == 1) {
            mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
        } else {
            mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Affiliate icon
        if (mBook.getPricingType() == 1) {
            draw_affiliate.setVisibility(View.VISIBLE);
        }
        else {
            draw_affiliate.setVisibility(View.GONE);
        }

        // Ride sharing icon
        if (mBook.isDispatchRideSharing()) {
            drawable_ride_sharing.setVisibility(View.VISIBLE);
        }
        else {
            drawable_ride_sharing.setVisibility(View.GONE);
        }

        String vehicle = mBook.getVehicleType();
        String time = "";
        boolean hideDestinationAdd = false;
        // A scheduled pickup time reads the RV hide-destination flag and shows "vehicle -
        // formatted time". An immediate booking reads the OD flag and shows "vehicle - now". Both
        // flags are keyed by vehicle type.
        if (!TextUtils.isEmpty(mBook.getPickUpTime())) {
            hideDestinationAdd = LocalDataStore.getInstance(a).isHideDesRV(mBook.getVehicleType());
            time = vehicle + " - "
                    + DateFormatter.formatDate(mBook.getPickUpTime(), mBook.getPickup().getTimezone(),a);
        } else {
            time = vehicle + " - " + getString(R.string.now);
            hideDestinationAdd = LocalDataStore.getInstance(a).isHideDesOD(mBook.getVehicleType());
        }

        // The destination block is hidden by default and shown only when it is not hidden and has
        // a non-empty address. Only the first extra destination is displayed.
        llDestination.setVisibility(View.GONE);
        mAddressFromView.setText(mBook.getPickup().getAddress());
        if (!hideDestinationAdd) {
            if (mBook.getDestination() != null && !TextUtils.isEmpty(mBook.getDestination().getAddress())) {
                tvTo.setVisibility(View.VISIBLE);
                llDestination.setVisibility(View.VISIBLE);
                tvAddressDestination.setText(mBook.getDestination().getAddress());
                if (mBook.getExtraDestination() != null && !mBook.getExtraDestination().isEmpty()) {
                    tvAddressExtraDestination.setVisibility(View.VISIBLE);
                    ic_ex_des.setVisibility(View.VISIBLE);
                    tvAddressExtraDestination.setText(mBook.getExtraDestination().get(0).getAddress());
                }
            }
        }

        boolean isEa = LocalDataStore.getInstance(a).isEa(mBook.getVehicleType());

        // The estimate line appears only when isEa is true for the vehicle type and the fare is
        // above 0; its text is set either way.
        tvEstimatePickUp.setVisibility(isEa && mBook.getFare() > 0 ? View.VISIBLE : View.GONE);
        String fare = String.format(Locale.getDefault(),"%s %s", getString(R.string.estimate), CurrencyNumberUtils.roundNumber(mBook.getCurrencyISO(),mBook.getFare()));

        tvEstimatePickUp.setText(fare);

        mTimePickUpView.setText(time);

        String text = getString(R.string.notes) + ": ";
        if(!TextUtils.isEmpty(mBook.getNote())){
            text += mBook.getNote();
        }
        mNoteView.setText(text);

        showAddlServices();

        // Type 0 shows the on-curb label, type 1 shows meet-and-greet, and any other type hides
        // the label.
        switch (mBook.getType()) {
            case 0:
                mMeetGreetView.setVisibility(View.VISIBLE);
                mMeetGreetView.setText(R.string.on_curb);
                break;
            case 1:
                mMeetGreetView.setText(R.string.meet_greet);
                mMeetGreetView.setVisibility(View.VISIBLE);
                break;

            default:
                mMeetGreetView.setVisibility(View.GONE);
                break;
        }
        if (mBook.hasFlightInfo()) {
            mFlightView.setText(mBook.getAirlineAndFlight());
        } else {
            llFlightInfo.setVisibility(View.GONE);
            a.findViewById(R.id.viGone).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mBook.getPackageRateName())) {
            mHourlyView.setVisibility(View.VISIBLE);
            mHourlyView.setText(mBook.getPackageRateName());
        } else {
            mHourlyView.setVisibility(View.GONE);
        }
        // Type mode 4 replaces any package name with the round-trip label.
        if (mBook.getTypeMode() == 4) {
            mHourlyView.setVisibility(View.VISIBLE);
            mHourlyView.setText(R.string.round_trip);
        }
        // Before the trip starts, the options menu is enabled, the pickup container and message
        // button are hidden, and start-trip is shown. After it starts, the pickup container
        // replaces start-trip. Canceled == 1 shows a pending progress dialog, and bookings from
        // "mDispatcher" hide messaging.
        if (!mBook.isStartTrip()) {
            setHasOptionsMenu(true);
            if (meetContainer != null) meetContainer.setVisibility(View.GONE);
            mContainPickUpView.setVisibility(View.GONE);
            mButtonMessage.setVisibility(View.GONE);
            if ("sampleflavor".equals("demoflavor")){
                mButtonMessage.setVisibility(View.GONE);
                mButtonCall.setVisibility(View.GONE);
            }
            startTrip.setVisibility(View.VISIBLE);
            bus.post(new ActionHolder(0));
            setTitle(getTitle());
        } else {
            if ( mBook.getCanceled() == 1) DialogHelper.showProgress(a, R.string.pending);
            if ("mDispatcher".equals(mBook.getBookFrom())) {
                mButtonMessage.setVisibility(View.GONE);
            }
            if ("sampleflavor".equals("demoflavor")){
                mButtonMessage.setVisibility(View.GONE);
                mButtonCall.setVisibility(View.GONE);
            }
            mContainPickUpView.setVisibility(View.VISIBLE);
            startTrip.setVisibility(View.GONE);
        }
        imvInfo.setVisibility(TextUtils.isEmpty(mBook.getIdent()) ? View.GONE : View.VISIBLE);

        // Runs on every refresh, so each booking update requests the masked phone again and may
        // open navigation.
        requestMaskedPhone();
        launchNavigationIfNeeded();

    }

    /**
     * Opens in-app navigation only when the navigation mode is non-zero, the booking's
     * showNavigate flag is set, and the store holds at most one booking. The flag is always
     * cleared and persisted, so navigation opens at most once per time it is set.
     */
    private void launchNavigationIfNeeded() {
        final Activity a = getActivity();
        assert a != null;
        int navigationMode = LocalDataStore.getInstance(a).getNavigationMode();
        if (navigationMode != 0) {
            if (mBook.isShowNavigate()) {
                if(LocalDataStore.getInstance(a).getBook().size() <= 1) {
                    startActivity(NavigationActivity.getIntent(a, mBook.getBookId(), false, false));
                }
            }
        }
        mBook.setShowNavigate(false);
        LocalDataStore.getInstance(a).updateBook(mBook);
    }

    /**
     * Lists only active services, with names joined by ", ". When none are active, the label's
     * visibility is left unchanged. The click passes the filtered list, not every service.
     */
    private void showAddlServices() {
        List<AdditionalFee> lstService = mBook.getServices();
        List<String> lstNameService = new ArrayList<>();
        List<AdditionalFee> lstITemShow = new ArrayList<>();
        if (lstService != null && lstService.size() > 0) {
            for (AdditionalFee item : lstService) {
                if (item.isActive()) {
                    lstITemShow.add(item);
                    lstNameService.add(item.getName());
                }
            }
            if (lstITemShow.size() > 0) {
                tvAddlPickup.setVisibility(View.VISIBLE);
                tvAddlPickup.setText(ListUtils.join(lstNameService, ", "));
                tvAddlPickup.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_addl_services, 0);
                tvAddlPickup.setOnClickListener(view -> onAddlServicesClick(lstITemShow, view));
            }
        }
    }

    private void onAddlServicesClick(List<AdditionalFee> lstITemShow, View view) {
        showAddlServicesDialog(lstITemShow);
    }

    /**
     * Shows the active fees with the booking's currency in a list dialog.
     */
    private void showAddlServicesDialog(List<AdditionalFee> lstITemShow) {
        AlertDialog.Builder builder = DialogHelper.getBuilder(getActivity());

        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.dialog_addl_services_fee, null, false);

        builder.setView(view);

        ListView lvAddlFee = (ListView) view.findViewById(R.id.lvAddiFees);
        AdditionalFeeAdapter adapter = new AdditionalFeeAdapter(getActivity());
        adapter.setCurrencyISO(mBook.getCurrencyISO());
        adapter.addAll(lstITemShow);
        lvAddlFee.setAdapter(adapter);

        builder.setNegativeButton(getString(R.string.close), null);

        AlertDialog dialog = builder.create();

        // getButton returns the button only after the dialog has been shown, so the close listener
        // is attached in the OnShowListener.
        dialog.setOnShowListener(dialog1 -> bindCancelButton(dialog, dialog1));

        dialog.show();
    }

    private static void bindCancelButton(AlertDialog dialog, DialogInterface dialog1) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view1 -> closeDialog(dialog, view1));
    }

    private static void closeDialog(AlertDialog dialog, View view1) {
        dialog.cancel();
    }

    /**
     * The localized status text, capitalized for the toolbar.
     */
    public String getTitle() {
        return StringCaseUtils.capitalize(getString(mBook.getStatusString()));
    }

    /**
     * Sends the booking's fleet id; the answer reaches handleMaskedPhone.
     */
    private void requestMaskedPhone() {
        forwardToActivity(new SocketRequest(mBook.getFleetId(), "getMaskedPhoneNumber", this));
    }

    /**
     * On code 1, the booking is deleted locally. If the driver is no longer on shift, driver
     * status 2 is stored and posted on the bus, and then ActionEvent(1) is forwarded. Any other
     * code shows the generic error.
     */
    private void handleNoShowResponse(Object response) {
        BookingStatus status = BookingStatus.get(response);
        switch (status.getReturnCode()) {
            case 1:
                FragmentActivity activity = getActivity();
                LocalDataStore.getInstance(activity).deleteBook(mBook.getBookId());
                if (!status.isOnShift()) {
                    LocalDataStore.getInstance(activity).updateStatusDriver(2);
                    bus.post(new DriverStatus(2));
                }
                forwardToActivity(new ActionEvent(1));
                break;
            default:
                DialogHelper.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }
    }

    /**
     * A successful response for a different booking returns early, which also leaves
     * isProcessingDropOff set. For this booking, the cached car info is cleared, tracking and
     * messages are removed, status 3 is stored, navigation is flagged, and the drop-off screen
     * opens.
     */
    private void handlePickUpResponse(Object response) {
        PickUpResponse status = PickUpResponse.get(response);
        switch (status.getReturnCode()) {
            case 1:
                if (!mBook.getBookId().equals(status.getBookId())) {
                    return;
                }
                BaseDriverActivity.carInfoTrip = null;
                LocalDataStore localDataStore = LocalDataStore.getInstance(getActivity());
                localDataStore.cleanTrackingAndMessage(mBook.getBookId());
                localDataStore.updateStatus(mBook.getBookId(), 3);

                localDataStore.updateShowNavigate(true, mBook.getBookId());

                forwardToActivity(new ActionEvent(1, mBook.getBookId()));

                openDropOff(mBook.getBookId());
                break;
            default:
                DialogHelper.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }
        BaseDriverActivity.isProcessingDropOff = false;
    }

    /**
     * Sends "cancel" with mode 15 behind a pending progress dialog. A JSON failure still sends the
     * request, with an empty parameter object.
     */
    private void sendCancel() {
        DialogHelper.showProgress(getActivity(), R.string.pending);
        JSONObject param = new JSONObject();
        try {
            param.put("bookId", mBook.getBookId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketRequest request = new SocketRequest(param, "cancel", this);
        request.setMode(15);
        forwardToActivity(request);
    }
}
