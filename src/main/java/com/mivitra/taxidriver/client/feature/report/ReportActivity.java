/*
 * Lets the driver pick a payment type and a start and end date-time, then requests a ticket report
 * for that range over the socket. On success it opens ReportDetailActivity. The range fields are
 * text views holding "yyyy/MM/dd HH:mm" strings. They start as today 00:00 to 23:59, are edited
 * through a date-and-time picker dialog, and are read back when the View Report button is pressed.
 * onViewClick checks the order and sends a "listTicketsReport" request. onSocketResponse routes a
 * successful reply with that event name to showReportResult, which uses returnCode to either open
 * the details screen or show a toast.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.yepdrive.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocalDataStore;
import unnamed.BaseDriverActivity;
import unnamed.DateFormatter;
import unnamed.DialogHelper;
import unnamed.RequestJsonBuilder;
import unnamed.SocketRequest;
import unnamed.RequestResult;
import unnamed.StringSpinnerAdapter;

public class ReportActivity extends BaseDriverActivity {
    @BindView(R.id.spnPaymentType)
    Spinner spnPaymentType;

    @BindView(R.id.tvStartDate)
    TextView tvStartDate;

    @BindView(R.id.tvEndDate)
    TextView tvEndDate;

    /**
     * These are set in onViewClick to the request-format range, then reused as extras when
     * ReportDetailActivity starts.
     */
    String startDate, endDate;
    /**
     * This value comes from the "currency" intent extra, is sent with the report request and is
     * forwarded to the details screen.
     */
    private String currency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of this array matters. The selected position, not the text, is sent as the
        // payment type and passed on as "type", so 0 means All, and inserting or reordering
        // entries changes what each index requests.
        final String[] items = {getString(R.string.all), getString(R.string.personal_card)
                , getString(R.string.text_cash2), getString(R.string.canceled),
                getString(R.string.noshow), getString(R.string.incident),
                getString(R.string.fleet_card), getString(R.string.mDispatcher_card),
                getString(R.string.corporate_card), getString(R.string.direct_billing),
                getString(R.string.corporate_prepaid), getString(R.string.qr_payment),
                getString(R.string.apple_pay), getString(R.string.credit_external)};
        ArrayAdapter<String> adapter = new StringSpinnerAdapter(this, R.layout.item_spinner_cab, items);
        adapter.setDropDownViewResource(R.layout.item_spinner_cab);
        spnPaymentType.getLayoutParams();
        spnPaymentType.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Both range fields are filled with today's full day before the user touches anything.
        initDateRange(0);
        currency = getIntent().getStringExtra("currency");
    }

    /**
     * type chooses what to fill: 0 sets both fields to today's full day, 1 sets only the start to
     * the current minute, and 2 sets only the end. Any other value changes nothing. Calendar.MONTH
     * is zero-based, hence the +1.
     */
    private void initDateRange(int type) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String monthString, dayString, hourString, minuteString;
        // Each part is zero-padded to two digits, so hour 7 becomes "07" and month index 2 becomes
        // 3 and then "03".
        hourString = (hour < 10) ? "0"+hour : String.valueOf(hour);
        minuteString = (minute < 10) ? "0"+minute : String.valueOf(minute);
        monthString = (month < 10) ? "0"+month : String.valueOf(month);
        dayString = (day < 10) ? "0"+day : String.valueOf(day);
        SimpleDateFormat formatFile = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        if(type == 0) {
            // today: from 00:00 to 23:59
            String strStartDate = year+"/"+monthString+"/"+dayString+ " " + "00:00";
            String strEndDate = year+"/"+monthString+"/"+dayString+ " " + "23:59";

            Date newStartDate = null, newEndDate = null;
            try {
                // Parsing and formatting back with the same pattern gives the text shown in the
                // field. A ParseException is only logged, and the fields are left unchanged.
                newStartDate = formatFile.parse(strStartDate);
                newEndDate = formatFile.parse(strEndDate);
                setStartDate(formatFile.format(newStartDate));
                setEndDate(formatFile.format(newEndDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if(type == 1) {
            // start date set to now
            String strStartDate = year+"/"+monthString+"/"+dayString+ " " + hourString + ":" + minuteString;
            Date newEndDate;
            try {
                newEndDate = formatFile.parse(strStartDate);
                setStartDate(formatFile.format(newEndDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if(type == 2) {
            // end date set to now
            String strEndDate = year+"/"+monthString+"/"+dayString+ " " + hourString + ":" + minuteString;
            Date newEndDate;
            try {
                newEndDate = formatFile.parse(strEndDate);
                setEndDate(formatFile.format(newEndDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the picker for the start field when isStartDate is true, otherwise for the end field.
     * The click handler has already made that field unclickable, and each button of the dialog
     * makes both fields clickable again.
     */
    public void showCalendar(boolean isStartDate) {

        AlertDialog.Builder builder = DialogHelper.getBuilder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View convertView = inflater.inflate(R.layout.dialog_date_picker, null, false);
        builder.setView(convertView);
        final DatePicker datePicker = convertView.findViewById(R.id.dialog_datepicker);
        final TimePicker timePicker = convertView.findViewById(R.id.dialog_timepicker);
        timePicker.setIs24HourView(LocalDataStore.getInstance(this).is24h());
        // The pickers default to now. The try block replaces that with the field's current text,
        // and if the text does not parse, the pickers open at the current time.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        try {
            SimpleDateFormat formatFile = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            Date newStartTime = isStartDate ? formatFile.parse(tvStartDate.getText().toString()) : formatFile.parse(tvEndDate.getText().toString());

            calendar.setTime(newStartTime);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancel only closes the dialog, Set writes the picked values, and Now writes the current
        // minute into the chosen field through initDateRange.
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> cancelDatePicker(dialogInterface, i));
        builder.setPositiveButton(getString(R.string.set),
                (dialogInterface, i) ->
                        applyPickedDate(calendar, datePicker, timePicker, isStartDate, dialogInterface, i)
                    )
                    .setNeutralButton(getString(R.string.now_picker), (dialogInterface, i)
                            -> setNowDate(isStartDate, dialogInterface, i)
                    );
        // The calendar captured here is overwritten by applyPickedDate when Set is pressed.
        final AlertDialog dialog = builder.create();
        // The pickers are preset after create so they open on the field's current time.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // Every date change in the picker re-enables the Set button.
        datePicker.init(year, month, day, (view, y, m, d) -> enableDialogConfirm(dialog, view, y, m, d));

        // Touches outside the dialog don't close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void cancelDatePicker(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        tvEndDate.setClickable(true);
        tvStartDate.setClickable(true);
    }

    /**
     * Copies the picker values into the shared calendar. DatePicker's month is zero-based like
     * Calendar's, so unlike initDateRange no +1 is needed. The result is formatted in the default
     * time zone with the same pattern the fields use.
     */
    void applyPickedDate(Calendar calendar, DatePicker datePicker, TimePicker timePicker, boolean isStartDate, DialogInterface dialogInterface, int i) {
        calendar.set(datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(),
                timePicker.getCurrentMinute());

        SimpleDateFormat formatFile = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        formatFile.setTimeZone(TimeZone.getDefault());
        if(isStartDate) {
            setStartDate(formatFile.format(calendar.getTime()));
        } else {
            setEndDate(formatFile.format(calendar.getTime()));
        }
        dialogInterface.dismiss();
        tvEndDate.setClickable(true);
        tvStartDate.setClickable(true);
    }

    /**
     * The Now button maps to initDateRange type 1 for the start field and type 2 for the end
     * field.
     */
    private void setNowDate(boolean isStartDate, DialogInterface dialogInterface, int i) {
        if (isStartDate) {
            initDateRange(1);
        } else {
            initDateRange(2);
        }
        dialogInterface.dismiss();
        tvEndDate.setClickable(true);
        tvStartDate.setClickable(true);
    }

    private static void enableDialogConfirm(final AlertDialog dialog, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    private void setStartDate(String startDate) {
        tvStartDate.setText(startDate);
    }

    private void setEndDate(String endDate) {
        tvEndDate.setText(endDate);
    }

    /**
     * The field is made unclickable before the dialog opens, so another tap can't open a second
     * picker.
     */
    @OnClick(R.id.tvStartDate)
    protected void onStartDateClick() {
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
        // Both fields are converted by pareDateReport and then parsed as "yyyy-MM-dd HH:mm:ss" in
        // Locale.US. If either fails, the ParseException is only logged and no request is sent.
        startDate = DateFormatter.pareDateReport(tvStartDate.getText().toString());
        endDate = DateFormatter.pareDateReport(tvEndDate.getText().toString());
        SimpleDateFormat formatFile = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try{
            Date newStartDate = formatFile.parse(startDate);
            Date newEndDate = formatFile.parse(endDate);
            // Equal times are allowed: a start of 10:00 with an end of 10:00 passes, but an end of
            // 09:59 shows the error toast.
            if(newStartDate.before(newEndDate) || newStartDate.equals(newEndDate)) {
                startDate = formatFile.format(newStartDate);
                endDate = formatFile.format(newEndDate);

                // The progress indicator is shown before the request goes out.
                DialogHelper.showProgress(this);

                HashMap<String, String> userData = LocalDataStore.getInstance(this).getUserIdAndFleetId();
                // The user and fleet ids come from local storage, and the payment type is the
                // spinner position.
                JSONObject params = RequestJsonBuilder.getJSONGetListReport(
                        userData.get("userId"),
                        userData.get("fleetId"),
                        startDate,
                        endDate,
                        spnPaymentType.getSelectedItemPosition(),
                        0,
                        20,
                        currency);
                SocketRequest request = new SocketRequest(params, "listTicketsReport", this);
                callSocket(request);
            } else {
                DialogHelper.showToast(this, getString(R.string.error_choose_end_date), false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketResponse(String event, RequestResult response) {
        // Failed replies stop here, and only the "listTicketsReport" event is acted on.
        if(!response.isSuccess()) return;
        switch (event) {
            case "listTicketsReport":
                showReportResult(response.getModel());
                break;
            default:
                break;
        }
    }

    private void showReportResult(Object model) {
        try {
            DialogHelper.closeMessage();
            JSONObject json = new JSONObject(model.toString());
            // A missing returnCode defaults to "500", which falls into the default branch and
            // shows the connection error toast.
            String returnCode = (json.has("returnCode")) ? json.getString("returnCode") : "500";
            final int code = Integer.parseInt(returnCode);
            switch (code) {
                case 200:
                    // On 200 the tickets are read from response.ticket, and an empty array shows
                    // "no result" instead of opening the details screen.
                    JSONArray results = json.getJSONObject("response").getJSONArray("ticket");
                    if(results.length() != 0) {
                        // The details screen receives the whole response object, the spinner
                        // position as "type", the range and the currency.
                        Intent intent = new Intent(this, ReportDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("model", json.getJSONObject("response").toString());
                        intent.putExtra("type", spnPaymentType.getSelectedItemPosition());
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("endDate", endDate);
                        intent.putExtra("timezone", endDate);
                        intent.putExtra("currency", currency);
                        startActivity(intent);
                    } else {
                        DialogHelper.showToast(this, getString(R.string.no_result_found), false);
                    }
                    break;
                // A 405 code is shown to the user as "no result" rather than as an error.
                case 405:
                    DialogHelper.showToast(this, getString(R.string.no_result_found), false);
                    break;
                default:
                    DialogHelper.showToast(this, getString(R.string.error_connection), false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutResId() {
        // This is the layout resource the screen hands to its base activity.
        return R.layout.report_activity;
    }
}
