/*
 * Shows one incoming ride offer to the driver, loaded from LocalDataStore by the "rq" intent
 * extra, and runs it until it is accepted, denied, expires or is closed. onCreate fills the views,
 * acknowledges the offer over the socket and starts a countdown; runTask then gets a last
 * location, initializes the map and, once it loads, places driver and pickup markers and asks for
 * directions to fit the route. Accept and deny send socket requests, and onSocketResponse sends
 * accept results to handlers that update the stored booking status and either return to
 * QUpMainActivity or show a message and finish. The accepted flag and the countdown's remaining
 * seconds are the state these steps share.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookingNotifications;
import unnamed.DateFormatter;
import unnamed.DialogHelper;
import unnamed.CurrencyNumberUtils;
import unnamed.AlertSoundVibrator;
import unnamed.ContinuableBook;
import unnamed.ListUtils;
import unnamed.MapApiClient;
import unnamed.MapApiCallback;
import unnamed.ConfigManager;
import unnamed.MapMarker;
import unnamed.DirectionResponse;
import unnamed.ApiResponse;
import unnamed.BaseDriverActivity;
import unnamed.ActionEvent;
import unnamed.SocketRequest;
import unnamed.DeviceDb;
import unnamed.LocalDataStore;
import unnamed.AdditionalFee;
import unnamed.Booking;
import unnamed.BookingStatusResponse;
import unnamed.RequestResult;

public class RequestActivity extends BaseDriverActivity {

	/**
	 * Request code for the WRITE_CALENDAR permission prompt; onRequestPermissionsResult checks the
	 * same value as the literal 102.
	 */
	private final int requestCode = 102;
	/**
	 * Offer countdown; cancelCountdown cancels it, and startCountdown replaces it with a new
	 * timer.
	 */
	private CountDownTimer countDownTimer;

	@Inject
	ActionBar actionBar;

	@BindView(R.id.tvTimeRequest)
	TextView tvTimeRequest;

	@BindView(R.id.tvCarType)
	TextView tvCarType;

	@BindView(R.id.tvPassRequest)
	TextView tvPassRequest;

	@BindView(R.id.tvEstimate)
	TextView tvEstimate;

	@BindView(R.id.tvAddlServices)
	TextView tvAddlServices;

	@BindView(R.id.tvTitleAddl)
	TextView tvTitleAddl;

	@BindView(R.id.tvTitleNote)
	TextView tvTitleNote;

	@BindView(R.id.draw_ride_sharing)
	ImageView draw_ride_sharing;

	@BindView(R.id.draw_affiliate)
	ImageView draw_affiliate;

	@BindView(R.id.tvCountDown)
	TextView tvCountDown;
	
	@BindView(R.id.imvPins)
	ImageView imvPins;

	@BindView(R.id.ctlPeek)
	View ctlPeek;

	@BindView(R.id.nestedScrollView)
	NestedScrollView nestedScrollView;

	/**
	 * Assigned only after onCreate gets past its early exits, so onPause checks it for null.
	 */
	private QUpMap map;
	private MapMarker<Object> pickupMarker;
	private MapApiClient directionService;
	private BottomSheetBehavior bottomSheet;
	private Booking booking;
	/**
	 * True from the moment an accept is sent until its socket response arrives; while set,
	 * onNoClick does nothing.
	 */
	private boolean accepted = false;
	/**
	 * Seconds left on the offer, rewritten on every countdown tick, so a restarted countdown
	 * resumes from the remaining time rather than the full interval.
	 */
	private long offerIntervalSeconds;
	private boolean mapLoaded;

	public String getBookId() {
		return booking != null ? booking.getBookId() : null;
	}

	public boolean isIsAccepted() {
		return accepted;
	}

	public void setIsAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	/**
	 * Lazily builds the directions client once and reuses it; onAuthError nulls the field so the
	 * next call builds a new client with the token map read again from DeviceDb.
	 */
	private MapApiClient createMapClient(){
		if(directionService == null){
			directionService = new MapApiClient(
					ConfigManager.getInstance(this).isInChina(),
					DeviceDb.getInstance(this).getServerLocation(),
					DeviceDb.getInstance(this).getFleetId(),
					DeviceDb.getInstance(this).getTokenMap(),
					"YOUR_APP_ID",
					getGoogleKey()
			);
		}
		return directionService;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int flags = getIntent().getFlags();
		bottomSheet = BottomSheetBehavior.from(nestedScrollView);

		//Brought from background
		if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			String bookId = getIntent().getStringExtra("rq");
			//Get latest booking from list, check in case this booking is cancelled => this booking is nullable
			booking = LocalDataStore.getInstance(this).getBooking(bookId);
			if(booking != null && !booking.isAssignedJob()){
				LocalDataStore.getInstance(this).deleteBook(booking.getBookId());
			}
			Intent i = new Intent(RequestActivity.this, QUpMainActivity.class);
			i.putExtra("event", new ActionEvent(1));
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else {
			String bookId = getIntent().getStringExtra("rq");
			//Get latest booking from list, check in case this booking is cancelled => this booking is nullable
			booking = LocalDataStore.getInstance(this).getBooking(bookId);
			// No stored booking means the offer is gone, so this returns to the main screen before
			// any view or map setup.
			if (null == booking) {
				openCurrentJobs();
				return;
			}
			bindBooking(booking);
			// The offer interval is stored in milliseconds and reduced to whole seconds, e.g.
			// "30000" gives 30, which sizes the countdown.
			offerIntervalSeconds = Integer.parseInt(booking.getOfferInterval()) / 1000;
			restartCountdown();

			AlertSoundVibrator.soundRequest(this);
			AlertSoundVibrator.vibrate(this);
			try {
				JSONObject postData = new JSONObject();
				postData.put("bookId", booking.getBookId());
				postData.put("bookFrom", booking.getBookFrom());
				// Acknowledges receipt of the offer to the server with mode 14; no callback is
				// passed, so no response reaches onSocketResponse.
				SocketRequest socketRequest = new SocketRequest(postData, "received", null);
				socketRequest.setMode(14);
				callSocket(socketRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An assigned job cannot be declined or accepted here, so both buttons are hidden and
			// the up arrow is enabled to leave instead.
			if(booking.isAssignedJob()){
				findById(R.id.btnNoThanksRequest).setVisibility(View.GONE);
				findById(R.id.btnAcceptJob).setVisibility(View.GONE);
			}
			actionBar.setDisplayHomeAsUpEnabled(booking.isAssignedJob());
		}
		map = (QUpMap) findById(R.id.map);
		runDelayed(this::loadMap);
	}
	/**
	 * Starts the map chain: last location, then initMap, then onMapLoaded, which calls
	 * drawMarkersAndRoute to draw markers and route.
	 */
	private void loadMap(){
		mapLoaded = false;
		requestLastLocation(this::initMap);
		if(mapLoaded){
			drawMarkersAndRoute();
		}
	}
	/**
	 * A null location leaves the initial camera target null when the map is initialized.
	 */
	private void initMap(Location locationMeter){
		LatLng latLng = null;
		if (locationMeter != null) {
			LatLng currentLatLng = new LatLng(
					locationMeter.getLatitude(),
					locationMeter.getLongitude());
			latLng = currentLatLng;
		}
		map.initialize(getSupportFragmentManager(), LocalDataStore.getInstance(this).isSwitchMap(), latLng, new QUpMap.MapListener() {
			@Override
			public void onEnableClick(boolean isClick) {

			}

			@Override
			public void onMapLoaded() {
				// Markers and route are added only from here, after the map reports it is loaded.
				mapLoaded = true;
				map.setMyLocationEnabled(false);
				map.setRotateGesturesEnabled(false);
				map.setOnMarkerClickListener();
				drawMarkersAndRoute();
			}

			@Override
			public void onRequest() {

			}
		});
	}

	@Override
	public void onPause() {
		if (map != null)
			map.onPause();
		super.onPause();
	}

	private void drawMarkersAndRoute() {
		// Takes a fresh last location for the driver marker, separate from the one used to center
		// the map.
		requestLastLocation(this::drawMarkersAndRouteFrom);
	}

	/**
	 * Any exception here, such as a null location, is printed and drawing stops, leaving the map
	 * without markers or route.
	 */
	private void drawMarkersAndRouteFrom(Location location) {
		try {
			MapMarker<Object> driverMarker = new MapMarker.MarkerBuilder<>()
					.resId(R.drawable.ic_driver)
					.lat(location.getLatitude())
					.lon(location.getLongitude())
					.build();
			Object m = map.addMarker(driverMarker);
			driverMarker.setMarker(m);

			// Pickup geo is stored longitude first, so index 1 is latitude and index 0 is
			// longitude.
			double[] geo = booking.getPickup().getGeo();
			pickupMarker = new MapMarker.MarkerBuilder<>()
					.resId(R.drawable.ic_psg)
					.lat(geo[1])
					.lon(geo[0])
					.build();
			Object object = map.addMarker(pickupMarker);
			pickupMarker.setMarker(object);

			LatLng pickUp = new LatLng(geo[1], geo[0]);
			map.newLatLngZoom(pickUp, false);

			updatePickupMarker();
			String origin = driverMarker.getLat() + "," + driverMarker.getLon();
			ArrayList<String> waypoints = new ArrayList<>();
			waypoints.add(booking.getPickup().getLatLngString());
			// Routes from the driver's position to the pickup, and true lets the response refit
			// the camera to the route bounds.
			fetchDirections(origin, waypoints.toArray(new String[0]), true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void updatePickupMarker() {
		String markerTitle;
		// The marker shows only the first two comma parts of the address, e.g. "12 Main St,
		// Springfield, IL" becomes "12 Main St, Springfield".
		String[] fullAddress = booking.getPickup().getAddress().split(",");
		if(fullAddress.length >=2){
			markerTitle = fullAddress[0] + "," + fullAddress[1];
		}else{
			markerTitle = booking.getPickup().getAddress();
		}
		// An offer with no pickup time gets an "estimate | distance" title with the address as
		// snippet; a timed one shows just the address.
		if (TextUtils.isEmpty(booking.getPickUpTime())) {
			String estimateStr = "N/A";
			String distanceStr = "N/A";
			if (booking.getEstimate() > 0 ) {
				// Estimate is in seconds and truncated to whole minutes, e.g. 150 gives "2"
				// minutes.
				estimateStr = String.format(
						"%s %s",
						String.valueOf((int) (booking.getEstimate() / 60)),
						getString(R.string.minutes));
			}
			if (booking.getDistance() > 0) {
				// Distance is in meters and converted by the store's unit setting, e.g. 3218.688 m
				// gives 2 miles, or 3.2188 km before rounding.
				if("mi".equals(LocalDataStore.getInstance(this)
						.getUnitDistance())) {
					distanceStr = String.format("%s %s",
							CurrencyNumberUtils.roundNumber(booking.getDistance() / 1609.344),
							getString(R.string.mile));
				} else {
					distanceStr = String.format("%s %s",
							CurrencyNumberUtils.roundNumber(booking.getDistance() / 1000),
							getString(R.string.km));
				}

			}
			pickupMarker.setTitle(estimateStr + "  |  " + distanceStr);
			pickupMarker.setSnippet(markerTitle);
		} else {
			pickupMarker.setTitle(markerTitle);
		}
		pickupMarker.showInfoWindow();
	}

	private void fetchDirections(String origin, String[] wayPoints, boolean zoomIn) {
		// A null origin or waypoint list makes no request.
		if (origin == null || wayPoints == null) {
			return;
		}
		createMapClient().direction(origin, wayPoints, false, new MapApiCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				try {
					DirectionResponse directionResponse
							= (DirectionResponse) response;
					LatLng northeast = directionResponse.getBounds().northeast;
					LatLng southwest = directionResponse.getBounds().southwest;
					if (zoomIn) {
						// A degenerate box where the corners share a latitude or a longitude is
						// not used to refit the camera.
						if (northeast.latitude != southwest.latitude && northeast.longitude != southwest.longitude) {
							try{
								map.newLatLngBounds(directionResponse.getBounds());
							}catch (IllegalStateException e){

							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(String code) {
				DialogHelper.showToast(
						RequestActivity.this,
						getString(R.string.server_unavailable) + " Error Code: " + code,
						false);
			}

			@Override
			public void onAuthError() {
				// Dropping the client forces createMapClient to create a fresh one on the next
				// direction request.
				directionService = null;
				getMapToken();
				DialogHelper.showToast(
						RequestActivity.this,
						getString(R.string.error_connection) + ": 401",
						false);
			}

			@Override
			public void onNetworkError() {
				DialogHelper.showToast(
						RequestActivity.this,
						R.string.error_connection,
						false);
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		map.onResume();
		wakeScreenIfOff();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * When the screen is off, window flags turn it on and show this offer over the lock screen.
	 */
	private void wakeScreenIfOff() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		if (pm != null) {
			boolean isScreenOn = pm.isScreenOn();
			if (!isScreenOn) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}
		}
	}

    private void bindBooking(Booking booking) {
        tvCarType.setText(booking.getVehicleType());
	    // The "--- ---" name is not written into the passenger view, leaving whatever the layout
	    // shows.
	    if(!"--- ---".equals(booking.getPsgName())) {
		    tvPassRequest.setText(booking.getPsgName());
            if (booking.getRank() == 1) {
                tvPassRequest.setCompoundDrawablePadding(8);
                //set drawable for rank 1(star)
                tvPassRequest.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_star, 0);
            }
        }

		((TextView) findById(R.id.tvNote)).setText(booking.getNote());
        ((TextView) findById(R.id.tvAddressFromRequest)).setText(booking.getPickup().getAddress());

        // One-way is the title kind unless typeMode is 1 to 4; mode 3 uses the booking's package
        // rate name instead of a string resource.
        String bookingType = getString(R.string.one_way);
		if(booking.getPricingType()==1){
			draw_affiliate.setVisibility(View.VISIBLE);
		}else{
			draw_affiliate.setVisibility(View.GONE);
		}
	    if (booking.isDispatchRideSharing()) {
		    draw_ride_sharing.setVisibility(View.VISIBLE);
	    } else {
		    draw_ride_sharing.setVisibility(View.GONE);
	    }
	    switch (booking.getTypeMode()) {
            case 1: {
                bookingType = getString(R.string.from_air);
                break;
            }
            case 2: {
                bookingType = getString(R.string.to_air);
                break;
            }
            case 3: {
                bookingType = booking.getPackageRateName();
                break;
            }
            case 4: {
                bookingType = getString(R.string.round_trip);
                break;
            }
        }
        boolean isHideDestination;
	    // A pickup time marks an in-advance booking, which uses the RV hide-destination setting;
	    // otherwise the OD setting for the vehicle type applies.
	    if (!TextUtils.isEmpty(booking.getPickUpTime())) {
		    isHideDestination = LocalDataStore.getInstance(this).isHideDesRV(booking.getVehicleType());
            setTitle(getString(R.string.in_advance, bookingType));
		    String dateStr = DateFormatter.formatDate(booking.getPickUpTime(), booking.getPickup().getTimezone(), this);
		    tvTimeRequest.setText(dateStr);
        } else {
		    isHideDestination = LocalDataStore.getInstance(this).isHideDesOD(booking.getVehicleType());
            setTitle(getString(R.string.on_demand_type, bookingType));
        }
	    boolean isShowEstimateFare = LocalDataStore.getInstance(this).isEb(booking.getVehicleType());
		// The fare row shows only when the store enables it for this vehicle type and the fare is
		// positive.
		tvEstimate.setVisibility(isShowEstimateFare && booking.getFare() > 0 ? View.VISIBLE : View.GONE);
		findById(R.id.textView8).setVisibility(isShowEstimateFare && booking.getFare() > 0 ? View.VISIBLE : View.GONE);
		((TextView) findById(R.id.tvEstimate)).setText(CurrencyNumberUtils.roundNumber(booking.getCurrencyISO(), booking.getFare()));
		ctlPeek.measure(ctlPeek.getWidth(), 0);
		float density = getResources().getDisplayMetrics().density;
		// Peek height grows by 40dp when the fare row shows, e.g. at density 2.0 it is 260px
		// without the fare and 340px with it.
		if(tvEstimate.getVisibility() == View.GONE){
            bottomSheet.setPeekHeight((int) (130 * density));
        }else{
            bottomSheet.setPeekHeight((int) (170 * density));
        }
		if(!isHideDestination){
			if(booking.getDestination()!=null) {
				if(!TextUtils.isEmpty(booking.getDestination().getAddress())){
					imvPins.setBackgroundResource(R.drawable.ic_no_extra);
					findById(R.id.tvAddressToRequest).setVisibility(View.VISIBLE);
					((TextView) findById(R.id.tvAddressToRequest)).setText(booking.getDestination().getAddress());
				}
				// An extra destination switches the pin graphic to the full-address one and shows
				// only its first entry.
				if(booking.getExtraDestination() != null && !booking.getExtraDestination().isEmpty()) {
					imvPins.setBackgroundResource(R.drawable.ic_full_address);
					findViewById(R.id.tvAddressExtraDestinationRequest).setVisibility(View.VISIBLE);
					((TextView) findById(R.id.tvAddressExtraDestinationRequest)).setText(booking.getExtraDestination().get(0).getAddress());
				}
			}
          }
	    List<AdditionalFee> services = booking.getServices();
	    List<String> arrServices = new ArrayList<>();
	    // Only active services are listed, joined with ", "; with none active, both the title and
	    // list are hidden.
	    if(services != null && services.size() > 0){
		    for(AdditionalFee child: services){
			    if(child.isActive()){
				    arrServices.add(child.getName());
			    }
		    }
		    if(arrServices.size() > 0){
			    tvAddlServices.setVisibility(View.VISIBLE);
			    tvTitleAddl.setVisibility(View.VISIBLE);
			    tvAddlServices.setText(ListUtils.join(arrServices,", "));
		    }else{
			    tvAddlServices.setVisibility(View.GONE);
			    tvTitleAddl.setVisibility(View.GONE);
		    }
	    }else{
		    tvAddlServices.setVisibility(View.GONE);
		    tvTitleAddl.setVisibility(View.GONE);
	    }
    }


	/**
	 * Event-bus handler; only an event whose isContinue is 4 refreshes the shown note from the
	 * updated booking.
	 */
	@Subscribe
	public void updateBookEvent(ContinuableBook bookEvent) {
		if(bookEvent.isContinue() == 4){
			((TextView) findById(R.id.tvNote)).setText(bookEvent.getBook().getNote());
		}
	}

	@Override
	public void onDestroy() {
		// Sound and vibration started in onCreate are stopped here, and the countdown is cancelled
		// so it cannot call finish on a destroyed screen.
		AlertSoundVibrator.stopSound();
		AlertSoundVibrator.stopVibrate();
		cancelCountdown();
		sendBookingToQueue();
		super.onDestroy();
	}
	private void cancelCountdown() {
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
	}
	/**
	 * Cancels any running countdown before starting a new one, so only one timer ticks; the timer
	 * is created on the UI thread because it updates tvCountDown.
	 */
	private void restartCountdown() {
		cancelCountdown();
		runOnUiThread(this::startCountdown);
		
	}
	private void startCountdown(){
		countDownTimer = new CountDownTimer(offerIntervalSeconds * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				offerIntervalSeconds = millisUntilFinished / 1000;
				tvCountDown.setText(offerIntervalSeconds+"");
			}

			// On expiry an unassigned offer is removed from the store before the screen closes; an
			// assigned job is kept.
			public void onFinish() {
				if (!booking.isAssignedJob()) {
					LocalDataStore.getInstance(RequestActivity.this).deleteBook(booking.getBookId());
				}
				finish();
			}
		}.start();
	}

	/**
	 * Send the booking back to the server with status in queue
	 */
	private void sendBookingToQueue() {
		// Runs from onDestroy on every exit path, with this activity as the callback and mode 2.
		SocketRequest socketRequest = new SocketRequest(booking, "queue", this);
		socketRequest.setMode(2);
		callSocket(socketRequest);
	}

	//region [Accept, deny]
	@OnClick(R.id.btnAcceptJob)
	void onAcceptClick() {
		requestLastLocation(this::sendAccept);
	}

	private void sendAccept(Location location) {
		try {
			JSONObject postData;
			JSONArray geoArr = new JSONArray();
			postData = new JSONObject()
					.put("bookId", booking.getBookId());

			if (location != null) {
				// Geo is sent longitude first, matching the order of the pickup geo; with no
				// location the key is omitted.
				geoArr.put(location.getLongitude());
				geoArr.put(location.getLatitude());
				postData.put("geo", geoArr);
			}

			SocketRequest socketRequest;
			// Reservations are accepted with "acceptPre", so their result goes to
			// handleAcceptPreResult instead of handleAcceptResult.
			if (!booking.isReservation()) {
				socketRequest = new SocketRequest(postData, "accept", this);
			} else {
				socketRequest = new SocketRequest(postData, "acceptPre", this);
			}

			// The countdown is stopped and accepted set before sending, so the offer cannot expire
			// or be denied while the answer is pending.
			cancelCountdown();
			accepted = true;
			DialogHelper.showProgress(this);
			callSocket(socketRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@OnClick(R.id.btnNoThanksRequest)
	void onNoClick() {
		// Ignored while an accept is in flight; otherwise the booking is dropped locally and a
		// "deny" is sent with mode 14 before closing.
		if(!accepted) {
			LocalDataStore.getInstance(this).deleteBook(booking.getBookId());
			try {
				JSONObject postData = new JSONObject()
						.put("bookId", booking.getBookId());
				SocketRequest socketRequest = new SocketRequest(postData, "deny", null);
				socketRequest.setMode(14);
				callSocket(socketRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	@Override
	public void onBackPressed(){
		// Back on an assigned job or a missing booking just closes; on an open offer it counts as
		// a deny.
		if(booking==null||booking.isAssignedJob()){
			finish();
		}else {
			onNoClick();
		}
	}

	private void handleAcceptResult(Object response) {
		BookingStatusResponse status = BookingStatusResponse.get(response);
		// Code 1 starts the trip with status 2 and leaves queue mode; 2 means the job details
		// changed; 3 means the offer timed out; any other code leaves the screen as it is.
		switch (status.getReturnCode()) {
			case 1: {
				LocalDataStore dataStore = LocalDataStore.getInstance(this);
				dataStore.setJoinQueue(false);
				dataStore.updateStatusAndStartTrip(booking.getBookId(), 2);
				openCurrentJobs();
				break;
			}
			case 2:
				LocalDataStore.getInstance(this).deleteBook(booking.getBookId());
				DialogHelper.showToast(RequestActivity.this, R.string.accept_job_detail_changed, false);
				finish();
				break;
			case 3:
				// The countdown is restarted, from the remaining seconds, while the timeout
				// message waits for the driver to dismiss it.
				restartCountdown();
				LocalDataStore.getInstance(this).deleteBook(booking.getBookId());
				DialogHelper.showMessage(RequestActivity.this,
						R.string.accept_job_time_out, () -> finish());
				break;
			default:
				break;
		}
	}

	/**
	 * Returns to the main screen, clearing activities above it, with an event carrying the booking
	 * id when there is one.
	 */
	private void openCurrentJobs() {
		Intent i = new Intent(this, QUpMainActivity.class);
		if (booking != null)
			i.putExtra("event", new ActionEvent(1, booking.getBookId()));
		else
			i.putExtra("event", new ActionEvent(1));
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	private void openMyTrips() {
		Intent i = new Intent(this, QUpMainActivity.class);
		i.putExtra("event", new ActionEvent(4));
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void onSocketResponse(String action, RequestResult result) {
		// Any failed request restarts the countdown from its remaining seconds and clears
		// accepted, so the driver can accept or deny again.
		if (!result.isSuccess()) {
			restartCountdown();
			accepted = false;
			return;
		}

		switch (action) {
			case "accept": {
				// accepted is cleared before handling so a result that keeps the screen open
				// allows a deny again.
				accepted = false;
				DialogHelper.closeMessage();
				handleAcceptResult(result.getModel());
				break;
			}
			case "acceptPre":{
				accepted = false;
				DialogHelper.closeMessage();
				handleAcceptPreResult(result.getModel());
				break;
			}
			case "startTrip":{
				handleStartTripResult(result.getModel());
				break;
			}
			default:
				break;
		}
	}

	private void handleStartTripResult(Object model) {
		JSONObject data = (JSONObject) model;
		// A missing or non-integer code stays 0 and falls to the default branch, which drops the
		// booking and shows the cancel error.
		int code = 0;
		try {
			code = data.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (code) {
			case 1: {
				// start job successful
				LocalDataStore dataStore = LocalDataStore.getInstance(this);
				dataStore.updateStatusAndStartTrip(booking.getBookId(), 2);
				openCurrentJobs();
				break;
			}
			case 2: {
				LocalDataStore.getInstance(this).deleteBook(booking.getBookId());
				DialogHelper.showMessage(RequestActivity.this, R.string.has_other_job, () -> finish());
				break;
			}
			case 3: {
				LocalDataStore.getInstance(this).deleteBook(booking.getBookId());
				DialogHelper.showMessage(RequestActivity.this, R.string.driver_is_book_off, () -> finish());
				break;
			}
			default: {
				LocalDataStore.getInstance(this).deleteBook(booking.getBookId());
				DialogHelper.showMessage(RequestActivity.this, R.string.error_cancel_job, () -> finish());
				break;
			}
		}
	}

	private void handleAcceptPreResult(Object model) {
		BookingStatusResponse status = BookingStatusResponse.get(model);
		switch (status.getReturnCode()) {
			case 1: {
				LocalDataStore dataStore = LocalDataStore.getInstance(this);
				// isStart starts the trip at once; otherwise the job is stored with status 5 and a
				// calendar reminder is added.
				if (status.isStart()) {
					dataStore.updateStatusAndStartTrip(booking.getBookId(), 2);
					dataStore.setJoinQueue(false);
					openCurrentJobs();
				} else {
					// add job to calendar
					dataStore.updateStatus(booking.getBookId(), 5);
					// When the reminder cannot be added, calendar permission is requested and
					// navigation waits for onRequestPermissionsResult.
					if(BookingNotifications.addRemind(this, booking)){
						// isCancelTripOnWay chooses between the main screen with this booking's
						// event and the main screen with event 4 from openMyTrips.
						if(dataStore.isCancelTripOnWay()){
							openCurrentJobs();
						}else{
							openMyTrips();
						}
					}else{
						// continued in onRequestPermissionsResult
						ActivityCompat.requestPermissions(this,
								new String[]{
										android.Manifest.permission.WRITE_CALENDAR
								}, requestCode);
					}
				}
				break;
			}
			case 2:{
				LocalDataStore.getInstance(this).deleteBook(booking.getBookId());
				restartCountdown();
				DialogHelper.showMessage(RequestActivity.this,
						R.string.accept_job_by_other_driver, () -> finish());
				break;
			}
			// Codes 3 and 4 both end as a timeout: booking dropped, countdown restarted and
			// message shown before finishing.
			case 3:
			case 4:{
				LocalDataStore.getInstance(this).deleteBook(booking.getBookId());
				restartCountdown();
				DialogHelper.showMessage(RequestActivity.this,
						R.string.accept_job_time_out, () -> finish());
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String permissions[], @NonNull int[] grantResults) {
		// The reminder is retried only when this is the calendar request and the first result is
		// granted; the navigation below runs whether or not permission was given.
		if (requestCode == 102 && permissions.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			BookingNotifications.addRemind(this, booking);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if(LocalDataStore.getInstance(this).isCancelTripOnWay()){
			openCurrentJobs();
		}else{
			openMyTrips();
		}
	}
	//endregion [Accept, deny]


	@Override
	public int getLayoutResId() {
		return R.layout.new_request_activity;
	}

}
