/*
 * Lets a driver pick a start and end date-time, checks the range, fetches a referral report and
 * opens a detail screen with the result. onCreate fills both text views with today's full day.
 * Tapping a view disables it and opens a picker dialog prefilled from that view's text. Set, Now
 * and Cancel each write or keep the text and make both views clickable again. onViewClick converts
 * both texts, rejects an end before the start and sends the request. The response, observed on the
 * main thread, is routed by return code to the detail screen or a toast. startDate, endDate and
 * currency are shared between the request and the detail intent.
 */
package com.mivitra.taxidriver.client.feature.referral;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.yepdrive.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AppApi;
import unnamed.BaseDriverActivity;
import unnamed.BookingReferral;
import unnamed.BookingSummary;
import unnamed.DateFormatter;
import unnamed.DialogHelper;
import unnamed.LocalDataStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SchedulerTransformer;
import unnamed.TicketResponse;

public class ReferralReportActivity extends BaseDriverActivity {
	/**
	 * Hold the range in request format, set in onViewClick; showReportResult reuses them as
	 * extras.
	 */
	String startDate, endDate;
	@BindView(R.id.tvStartDate)
	TextView tvStartDate;
	@BindView(R.id.tvEndDate)
	TextView tvEndDate;
	/**
	 * Taken from the launching intent and passed to both the request and the detail screen; null
	 * when the extra is absent.
	 */
	private String currency;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Type 0 writes today's 00:00 to 23:59 range into both views before the user picks
		// anything.
		setDefaultDateTime(0);
		currency = getIntent().getStringExtra("currency");
	}
	
	
	/**
	 * Type 0 sets both views to today's full day, 1 sets the start to the current minute, and 2
	 * sets the end; any other value changes nothing. For example, month index 2 and day 5 give
	 * month 3, written "03/05", and the range 00:00 to 23:59 on that day.
	 */
	private void setDefaultDateTime(int type) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added before padding.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		// Zero-padding keeps the built strings in the yyyy/MM/dd HH:mm pattern that parse expects.
		String h = hour < 10 ? ("0" + String.valueOf(hour)) : String.valueOf(hour);
		String m = min < 10 ? ("0" + String.valueOf(min)) : String.valueOf(min);
		String strMonth = month < 10 ? ("0" + String.valueOf(month)) : String.valueOf(month);
		String strDay = day < 10 ? ("0" + String.valueOf(day)) : String.valueOf(day);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
		try {
			Date startDate;
			Date endDate;
			if (type == 0) {
				String sDate = year + "/" + strMonth + "/" + strDay + " 00:00";
				String eDate = year + "/" + strMonth + "/" + strDay + " 23:59";
				startDate = dateFormat.parse(sDate);
				endDate = dateFormat.parse(eDate);
				setStartDateText(dateFormat.format(startDate));
				setEndDateText(dateFormat.format(endDate));
			}
			else if (type == 1) {
				String date = year + "/" + strMonth + "/" + strDay + " " + h + ":" + m;
				startDate = dateFormat.parse(date);
				setStartDateText(dateFormat.format(startDate));
			}
			else if (type == 2) {
				String date = year + "/" + strMonth + "/" + strDay + " " + h + ":" + m;
				endDate = dateFormat.parse(date);
				setEndDateText(dateFormat.format(endDate));
			}
			
		}
		catch (ParseException e) {
			// A parse failure is only logged, and the text views keep their previous text.
			e.printStackTrace();
		}
	}
	
	/**
	 * Prefills the pickers from the tapped view's text, so reopening shows the last chosen value.
	 * The same Calendar c is captured by the Set handler and overwritten there.
	 */
	public void showCalendar(final boolean isStartDate) {
		AlertDialog.Builder builder = DialogHelper.getBuilder(ReferralReportActivity.this);
		final View customLayout = getLayoutInflater().inflate(R.layout.dialog_date_picker,
		                                                      null, false);
		builder.setView(customLayout);
		final DatePicker datePicker = (DatePicker) customLayout
				.findViewById(R.id.dialog_datepicker);
		final TimePicker timePicker = (TimePicker) customLayout
				.findViewById(R.id.dialog_timepicker);
		timePicker.setIs24HourView(LocalDataStore.getInstance(this).is24h());
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		try {
			Date d;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
			if (isStartDate)
				d = dateFormat.parse(tvStartDate.getText().toString());
			else
				d = dateFormat.parse(tvEndDate.getText().toString());
			c.setTime(d);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			min = c.get(Calendar.MINUTE);
		}
		catch (Exception ex) {
			// If the text cannot be parsed, the fields still hold the current date and time read
			// above.
			ex.printStackTrace();
		}
		// Every button path dismisses the dialog and restores clickability on both views, undoing
		// what the click handlers disabled.
		builder.setNegativeButton(getString(R.string.cancel),
		                      (dialog, which) -> cancelDatePicker(dialog, which));
		builder.setPositiveButton(getString(R.string.set),
		                          (dialog, which) -> onDateTimeSelected(c, datePicker, timePicker, isStartDate, dialog, which))
				.setNeutralButton(getString(R.string.now_picker), (dialog, which) -> onNowSelected(isStartDate, dialog, which));
		final AlertDialog dialog = builder.create();
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);
		// Each change of date re-enables the Set button through updateOkButton.
		datePicker.init(year, month, day, (view, year1, monthOfYear, dayOfMonth)
				            -> updateOkButton(dialog, view, year1, monthOfYear, dayOfMonth));
		// Dismissing by an outside touch would skip the button handlers and leave both views
		// unclickable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	
	private void cancelDatePicker(DialogInterface dialog, int which) {
		dialog.dismiss();
		tvEndDate.setClickable(true);
		tvStartDate.setClickable(true);
	}
	
	/**
	 * DatePicker months are zero-based, like Calendar, so they pass straight into set. The result
	 * is formatted in the default time zone in the same pattern the views display.
	 */
	void onDateTimeSelected(Calendar myCalendar, DatePicker datePicker1, TimePicker timePicker1, boolean isStartDate, DialogInterface dialog, int which) {
		myCalendar.set(datePicker1.getYear(), datePicker1.getMonth(), datePicker1.getDayOfMonth(), timePicker1.getCurrentHour(), timePicker1.getCurrentMinute());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getDefault());
		if (isStartDate)
			setStartDateText(dateFormat.format(myCalendar.getTime()));
		else
			setEndDateText(dateFormat.format(myCalendar.getTime()));
		dialog.dismiss();
		tvEndDate.setClickable(true);
		tvStartDate.setClickable(true);
	}
	
	/**
	 * Now writes the current minute to the chosen side only and leaves the other view unchanged.
	 */
	private void onNowSelected(boolean isStartDate, DialogInterface dialog, int which) {
		if (isStartDate)
			setDefaultDateTime(1);
		else
			setDefaultDateTime(2);
		dialog.dismiss();
		tvEndDate.setClickable(true);
		tvStartDate.setClickable(true);
	}
	
	private static void updateOkButton(AlertDialog dialog, DatePicker view1, int year1, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(year1, monthOfYear, dayOfMonth);
		
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.referral_report_activity;
	}
	
	@Override
	public void onSocketResponse(String event, RequestResult data) {
	
	}
	
	private void setStartDateText(String text) {
		tvStartDate.setText(text);
	}
	
	private void setEndDateText(String text) {
		tvEndDate.setText(text);
	}
	
	@OnClick(R.id.tvStartDate)
	protected void onStartDateClick() {
		// Turning clickability off before opening the dialog stops further taps from opening a
		// second picker until a button handler turns it back on.
		tvStartDate.setClickable(false);
		showCalendar(true);
	}
	
	@OnClick(R.id.tvEndDate)
	protected void onEndDateClick() {
		tvEndDate.setClickable(false);
		showCalendar(false);
	}
	
	@OnClick(R.id.btnViewReport)
	protected void onViewClick() {
		// The displayed yyyy/MM/dd HH:mm text is converted by DateFormatter into a string that is
		// then parsed as yyyy-MM-dd HH:mm:ss.
		startDate = DateFormatter.pareDateReport(tvStartDate.getText().toString());
		endDate = DateFormatter.pareDateReport(tvEndDate.getText().toString());
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			Date start = dateFormat.parse(startDate);
			Date end = dateFormat.parse(endDate);
			// An equal start and end counts as a valid range and is still requested.
			if (start.before(end) || start.equals(end)) {
				startDate = dateFormat.format(start);
				endDate = dateFormat.format(end);
				requestReferralReport();
			}
			else {
				DialogHelper.showToast(this, getString(R.string.error_choose_end_date), false);
			}
		}
		catch (ParseException e) {
			// If either converted string fails to parse, the error is only logged, and no request
			// or toast follows.
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows progress, then builds the request from the stored fleet id, the referral code and the
	 * range. The code is empty when no referral info is stored, and the fixed values 0 and 20 are
	 * passed alongside.
	 */
	private void requestReferralReport() {
		DialogHelper.showProgress(this);
		HashMap<String, String> infos = LocalDataStore.getInstance(this).getUserIdAndFleetId();
		String code = LocalDataStore.getInstance(this).getReferralInfo() != null ? LocalDataStore.getInstance(this).getReferralInfo().getCode() : "";
		HashMap<String, Object> params = RequestJsonBuilder.getHashMapGetListReferralReport(infos.get("fleetId"), code, startDate, endDate, 0, 20, currency);
		// The subscription is handed to addSubscription, and results are observed on the main
		// thread so the handlers can touch views and dialogs.
		addSubscription(QUpRestAdapter
				                .createApiReport(this, AppApi.class)
				                .getReferralReport(params)
				                .compose(SchedulerTransformer.apply())
				                .observeOn(AndroidSchedulers.mainThread())
				                .subscribe(ticketResponse -> onReportReceived(ticketResponse), throwable -> onReportFailed(throwable)));
	}
	
	private void onReportReceived(TicketResponse ticketResponse) {
		DialogHelper.closeMessage();
		showReportResult(ticketResponse);
	}
	
	private void onReportFailed(Throwable throwable) {
		// Any request error gets the same connection toast, and the progress dialog is closed.
		DialogHelper.showToast(this, R.string.error_connection, false);
		DialogHelper.closeMessage();
	}
	
	/**
	 * On code 200 with a non-empty ticket list, it opens the detail screen with the list and
	 * summary serialized to JSON. An empty list or code 405 shows "no result", and any other code
	 * shows a connection error. Any exception thrown here is only logged.
	 */
	private void showReportResult(TicketResponse ticketResponse) {
		try {
			DialogHelper.closeMessage();
			int returnCode = ticketResponse.getReturnCode();
			switch (returnCode) {
				case 200:
					List<BookingReferral> ticket = ticketResponse.getTicket();
					BookingSummary total = ticketResponse.getTotal();
					if (ticket.size() != 0) {
						Intent intentReportDetail = new Intent(this, ReferralReportDetailActivity.class);
						// If the detail activity is already in the task, the activities above it
						// are cleared instead of stacking another copy.
						intentReportDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentReportDetail.putExtra("ticket", new Gson().toJson(ticket));
						intentReportDetail.putExtra("total", new Gson().toJson(total));
						intentReportDetail.putExtra("startDate", startDate);
						intentReportDetail.putExtra("endDate", endDate);
						intentReportDetail.putExtra("timezone", endDate);
						intentReportDetail.putExtra("currency", currency);
						startActivity(intentReportDetail);
					}
					else
						DialogHelper.showToast(this, getString(R.string.no_result_found), false);
					
					break;
				
				case 405:
					DialogHelper.showToast(this, getString(R.string.no_result_found), false);
					break;
				
				default:
					DialogHelper.showToast(this, getString(R.string.error_connection), false);
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
