/*
 * Shows a driver's earnings summary for one currency and one date range, and opens the detail
 * screens reached from it. A change of currency, a pull-to-refresh or a confirmed date choice
 * calls loadReport, which sends a "reportSettlement" socket request. onSocketResponse routes the
 * answer to handleReportResponse, which fills the totals and keeps the JSON for the net earning
 * screen. The settlement button sends a "settlementHistory" request whose answer either opens the
 * settlement list or shows a toast. The fields dateRange and currencyIso hold the current query
 * and are read by every request; the calendar dialog rewrites dateRange, and customDateMode
 * records which of the dialog's two modes is showing.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.referral.ReferralReportActivity;
import com.mivitra.yepdrive.driver.R;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.FleetCurrency;
import unnamed.CurrencyNumberUtils;
import unnamed.CurrencySpinnerAdapter;
import unnamed.DialogHelper;
import unnamed.LocalDataStore;
import unnamed.PaymentMethodConfig;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SettlementResponse;
import unnamed.SocketRequest;

/**
 * Local settings decide which optional rows are visible. Some are set once in onViewCreated and
 * others each time a report arrives in showReportSummary.
 */
public class ReportFragment extends BaseFragment {

    @BindView(R.id.tvTotalNet)
    TextView tvTotalNet;
    @BindView(R.id.tvTotalRides)
    TextView tvTotalRides;
    @BindView(R.id.tvTotalRidesPayment)
    TextView tvTotalRidesPayment;
    @BindView(R.id.tvTotalTips)
    TextView tvTotalTips;
    @BindView(R.id.tvDriverDeduc)
    TextView tvDriverDeduc;
    @BindView(R.id.tvGrossEarnings)
    TextView tvGrossEarnings;
    @BindView(R.id.tvCashReceived)
    TextView tvCashReceived;

    @BindView(R.id.tvTitleDeduc)
    TextView tvTitleDeduc;
    @BindView(R.id.tvTitleCashReceived)
    TextView tvTitleCashReceived;

    @BindView(R.id.tvTransactionFee)
    TextView tvTransactionFee ;
    @BindView(R.id.tvTitleTransactionFee)
    TextView tvTitleTransactionFee ;

    @BindView(R.id.tvSettlement)
    TextView tvSettlement;
    @BindView(R.id.viewAboveSettlement)
    View viewAboveSettlement;


    @BindView(R.id.llHidePrice)
    LinearLayout llHidePrice;

    @BindView(R.id.spnCurrencies)
    Spinner spnCurrencies;

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.tvWhatDate)
    TextView tvWhatDate;

    @BindView(R.id.viewReferral)
    View viewReferral ;
    @BindView(R.id.tvTotalNetEarnings)
    TextView tvTotalNetEarnings ;
    @BindView(R.id.tvReferral)
    TextView tvReferral ;
    @BindView(R.id.tvReferralEarnings)
    TextView tvReferralEarnings ;
    @BindView(R.id.tvTitleReferralEarning)
    TextView tvTitleReferralEarning ;
    @BindView(R.id.tvTotalEarnings)
    TextView tvTotalEarnings ;

    /**
     * Two entries, start then end, as "yyyy-MM-dd HH:mm:ss" strings. A currency change and a
     * refresh both reload this range, so it must always hold two parseable values.
     */
    private String[] dateRange;
    /**
     * ISO code of the currency picked in the spinner. It is sent with every request and used for
     * rounding. It is assigned only in the spinner callback, so it stays null until a currency is
     * selected.
     */
    private String currencyIso;
    /**
     * True while the calendar dialog shows the two date pickers instead of the period wheel. The
     * neutral button sets it, and cancelling or applying a valid custom range clears it.
     */
    private boolean customDateMode;
    /**
     * The "response" object of the last successful report. It stays null until one arrives, and
     * the net earning click checks for that.
     */
    JSONObject reportResponse = null;

    @Override
    public int getLayoutResId() {
        return R.layout.report_new_activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the calendar action would
        // never appear.
        setHasOptionsMenu(true);
        setTitleRes(R.string.menuReport);

        FragmentActivity context = getActivity();
        LocalDataStore settings = LocalDataStore.getInstance(context);

        // The settlement link and its divider are shown only when the stored settings allow
        // settlement history.
        if(settings.isShowSettlementHistory()){
            viewAboveSettlement.setVisibility(View.VISIBLE);
            tvSettlement.setVisibility(View.VISIBLE);
        } else {
            viewAboveSettlement.setVisibility(View.GONE);
            tvSettlement.setVisibility(View.GONE);
        }

        // The hide-price setting removes the whole llHidePrice block in one step instead of hiding
        // each price row.
        if(!settings.isHidePrice()) llHidePrice.setVisibility(View.VISIBLE);
        else llHidePrice.setVisibility(View.GONE);

        List<FleetCurrency> currencies = settings.getCurrencies();
        final CurrencySpinnerAdapter currencyAdapter = new CurrencySpinnerAdapter(context, R.layout.item_spinner_currency);
        currencyAdapter.addAll(currencies);

        spnCurrencies.setAdapter(currencyAdapter);
        // The range must exist before the listener below runs, because its first call reads
        // dateRange straight away.
        dateRange = getThisWeekRange();

        spnCurrencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection, including the spinner's first selection after its adapter is
                // filled, reloads the current range in the new currency.
                currencyIso = currencyAdapter.getItem(position).getIso();
                loadReport(dateRange[0], dateRange[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        swipe_refresh_list.setOnRefreshListener(() -> refreshReport());
        tvTotalNetEarnings.setOnClickListener(v -> onNetEarningClick());

        // One flag drives five views, so the referral rows, their titles and the total label
        // always switch together.
        boolean isReferralActive = LocalDataStore.getInstance(context).isReferralActive();
        // show/hide referral earning
        tvReferralEarnings.setVisibility((isReferralActive) ? View.VISIBLE : View.GONE) ;
        // show/hide title referral earning
        tvTitleReferralEarning.setVisibility((isReferralActive) ? View.VISIBLE : View.GONE) ;
        // if activated referral program, change Net Earning to Total Earning
        tvTotalEarnings.setText((isReferralActive) ? R.string.total_earning : R.string.net_earning) ;

        // show/hide referral
        tvReferral.setVisibility((isReferralActive) ? View.VISIBLE : View.GONE) ;
        viewReferral.setVisibility((isReferralActive) ? View.VISIBLE : View.GONE) ;
    }

    private void refreshReport() {
        // The colour scheme is set again on every pull; it only affects how the refresh spinner is
        // drawn.
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        loadReport(dateRange[0], dateRange[1]);
    }


    @OnClick(R.id.btnBookingDetails)
    void onBookingDetailsClick() {
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        // With CLEAR_TOP, an existing ReportActivity in the task is reused and the activities
        // above it are removed, so repeated taps don't stack copies.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("currency", currencyIso);
        startActivity(intent);
    }

    /**
     * Opens the breakdown of the loaded summary; nothing happens before a summary has loaded.
     */
    private void onNetEarningClick() {
        if (reportResponse == null) return;
        Intent intent = new Intent(getActivity(), NetEarningDetailActivity.class);
        // The whole summary is passed as a JSON string, so the receiving screen must parse it
        // again.
        intent.putExtra("NetEarningModel", reportResponse.toString());
        intent.putExtra("defaultCurrency", currencyIso);
        startActivity(intent);
    }

    @OnClick(R.id.btnReceipt)
    void onReceiptClick() {
        launchActivity(ReceiptActivity.class);
    }

    @OnClick(R.id.btnReferral)
    void onReferralClick() {
        Intent intent = new Intent(getActivity(), ReferralReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("currency", currencyIso);
        startActivity(intent);
    }

    private void showReportSummary() throws JSONException {
        // A missing key counts as 0. A key holding a non-number makes getDouble throw, which
        // handleReportResponse catches; every row after the failing read then keeps its old text.
        double totalNetEarnings = (reportResponse.has("netEarning")) ? reportResponse.getDouble("netEarning") : 0;
        int totalRides = (reportResponse.has("totalRides")) ? reportResponse.getInt("totalRides") : 0;;
        double totalRidesPayment = (reportResponse.has("ridePayments")) ? reportResponse.getDouble("ridePayments") : 0;;
        double totalTips = (reportResponse.has("tip")) ? reportResponse.getDouble("tip") : 0;;
        double grossEarnings = (reportResponse.has("grossEarning")) ? reportResponse.getDouble("grossEarning") : 0;;
        double cashReceived = (reportResponse.has("totalCash")) ? reportResponse.getDouble("totalCash") : 0;;
        double transactionFee = (reportResponse.has("transactionFee")) ? reportResponse.getDouble("transactionFee") : 0;
        double driverDeduction = (reportResponse.has("driverDeduction")) ? reportResponse.getDouble("driverDeduction") : 0;

        tvTotalNet.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currencyIso, totalNetEarnings)));
        tvTotalRides.setText(String.valueOf(totalRides));
        tvTotalRidesPayment.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currencyIso, totalRidesPayment)));
        tvTotalTips.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currencyIso, totalTips)));
        tvGrossEarnings.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currencyIso, grossEarnings)));

        FragmentActivity context = getActivity();

        // The cash row appears only if a "cash" payment method is configured and active. A missing
        // config is treated the same as an inactive one.
        PaymentMethodConfig cashConfig = LocalDataStore.getInstance(context).getPaymentMethods("cash");
        if (cashConfig != null && cashConfig.isActive()) {
            tvCashReceived.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currencyIso, cashReceived)));
            tvCashReceived.setVisibility(View.VISIBLE);
            tvTitleCashReceived.setVisibility(View.VISIBLE);
        } else {
            tvCashReceived.setVisibility(View.GONE);
            tvTitleCashReceived.setVisibility(View.GONE);
        }

        if (LocalDataStore.getInstance(context).isShowTransactionFee()) {
            tvTransactionFee.setVisibility(View.VISIBLE);
            tvTitleTransactionFee.setVisibility(View.VISIBLE);

            tvTransactionFee.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currencyIso, transactionFee)));
        } else {
            tvTitleTransactionFee.setVisibility(View.GONE);
            tvTransactionFee.setVisibility(View.GONE);
        }

        // A zero or negative deduction hides the row even when the setting allows it, so only
        // positive deductions are ever shown.
        if (LocalDataStore.getInstance(context).isShowDriverDeduc() && driverDeduction > 0) {
            tvTitleDeduc.setVisibility(View.VISIBLE);
            tvDriverDeduc.setVisibility(View.VISIBLE);

            tvDriverDeduc.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currencyIso, driverDeduction)));
        } else {
            tvTitleDeduc.setVisibility(View.GONE);
            tvDriverDeduc.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnSettlement)
    void onSettlementClick() {
        DialogHelper.showProgress(getActivity());
        // Asks for the first page only: offset 0, at most 20 entries. The progress dialog shown
        // first is closed in handleSettlementResponse.
        getListSettlement(0, 20);
    }

    public void getListSettlement(int offset, int limit) {
        // The current currency filters the history, so switching currency changes what this button
        // returns.
        JSONObject messageObj = RequestJsonBuilder.getJSONGetListSettlement(offset, limit, currencyIso);
        SocketRequest socketRequest = new SocketRequest(messageObj, "settlementHistory", this);
        sendRequest(socketRequest);
    }

    /**
     * Unsuccessful results are dropped here, before any event-specific handling, after the
     * refresh indicator of "reportSettlement" has been reset. The progress dialog is only reset
     * inside the handlers below.
     */
    @Override
    public void onSocketResponse(String event, RequestResult result) {
        if (!result.isSuccess()) {
            if ("reportSettlement".equals(event)) swipe_refresh_list.setRefreshing(false);
            return;
        }

        // Events other than these two are ignored, and a handler runs only for a successful
        // result.
        switch (event) {
            case "reportSettlement": handleReportResponse(result.getModel()); break;
            case "settlementHistory": handleSettlementResponse(result.getModel()); break;
        }
    }

    private void handleReportResponse(Object model) {
        // The refresh indicator is cleared before parsing, so it also stops when the return code
        // is not 200 or the JSON is malformed.
        swipe_refresh_list.setRefreshing(false);

        JSONObject response = (JSONObject) model;
        try {
            // The socket result can succeed while the server's returnCode reports a failure; any
            // code other than 200 shows the connection error toast.
            if (HttpURLConnection.HTTP_OK == response.getInt("returnCode")) {
                showEarningsSummary(response.getJSONObject("response"));

                // Must be assigned before showReportSummary, which reads the field rather than
                // taking a parameter. If getJSONObject throws, the previous summary is kept.
                reportResponse = response.getJSONObject("response");
                showReportSummary();

            } else {
                DialogHelper.showToast(getActivity(), getString(R.string.error_connection), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showEarningsSummary(JSONObject response) {
        try {
            double netEarning = (response.has("totalEarning")) ? response.getDouble("totalEarning") : 0;
            double referralEarning = (response.has("referralEarning")) ? response.getDouble("referralEarning") : 0;

            tvTotalNetEarnings.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currencyIso, netEarning)));
            tvReferralEarnings.setText(String.valueOf(CurrencyNumberUtils.roundNumber(currencyIso, referralEarning)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleSettlementResponse(Object model) {
        DialogHelper.closeMessage();

        // 405 means the server has no settlements, 200 with a non-empty list opens the list
        // screen, and anything else, including 200 with an empty or null list, shows a toast.
        SettlementResponse response = SettlementResponse.get(model);
        switch (response.getReturnCode()) {
            case 405:
                DialogHelper.showToast(getActivity(), getString(R.string.no_result_found), false);
                break;
            case HttpURLConnection.HTTP_OK:
                if (response.getSettlement() != null && !response.getSettlement().isEmpty()) {
                    Intent intent = new Intent(getActivity(), SettlementActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The whole response object travels as an extra, together with the currency
                    // used for the query.
                    intent.putExtra("model", response);
                    intent.putExtra("currency", currencyIso);
                    startActivity(intent);
                } else {
                    DialogHelper.showToast(getActivity(), getString(R.string.no_result_found), false);
                }
                break;
            default:
                DialogHelper.showToast(getActivity(), getString(R.string.error_connection), false);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionCalendar) {
            showCalendar();
        }
        // Every item is reported as handled, including those that are not the calendar action.
        return true;
    }

    public void showCalendar() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        final View dialogView = inflater.inflate(R.layout.dialog_calendar_picker, null, false);
        builder.setView(dialogView);

        final NumberPicker priodPicker = dialogView.findViewById(R.id.number_picker);
        final DatePicker datePickerFrom = dialogView.findViewById(R.id.from_date_picker);
        final DatePicker datePickerTo = dialogView.findViewById(R.id.to_date_picker);
        // The order of these labels is the index order used in the switch inside
        // applyDateSelection; reordering one without the other would apply the wrong period.
        String[] dateTexts = {
                getResources().getString(R.string.today),
                getResources().getString(R.string.this_week),
                getResources().getString(R.string.last_week),
                getResources().getString(R.string.this_month),
                getResources().getString(R.string.last_month)
        };
        priodPicker.setMinValue(0);
        priodPicker.setMaxValue(dateTexts.length - 1);
        // The offset is 30 × 6 × 24 × 60 × 60 = 15,552,000 seconds, about 180 days. The int
        // product fits before the long multiplication by 1000, so only start dates from the last
        // 180 days can be picked.
        datePickerFrom.setMinDate(new Date().getTime() - (30 * 6 * 24 * 60 * 60 * 1000L));
        priodPicker.setWrapSelectorWheel(false);
        priodPicker.setDisplayedValues(dateTexts);

        // Cancel resets customDateMode and dismisses. The positive and neutral handlers given to
        // the builder are empty because their buttons get new listeners once the dialog is shown.
        builder.setNegativeButton(getString(R.string.cancel), this::onCancelRangeClick);
        builder.setPositiveButton(getString(R.string.set), ReportFragment::onSetRangeClick);
        builder.setNeutralButton(getString(R.string.custom), ReportFragment::onCustomRangeClick);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Setting a listener on the shown button replaces the builder's handler, which would
        // dismiss the dialog automatically. This keeps the dialog open until the code cancels it,
        // for example after a bad custom range.
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(view -> showCustomDateMode(priodPicker, dialogView, dialog, view));

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> applyDateSelection(datePickerFrom, datePickerTo, dialog, priodPicker, view));
    }

    private void onCancelRangeClick(DialogInterface dialog, int which) {
        customDateMode = false;
        dialog.dismiss();
    }

    /**
     * Hiding the neutral button means custom mode can be entered only once per dialog, and the
     * wheel cannot come back until a new dialog is opened.
     */
    private void showCustomDateMode(final NumberPicker priodPicker, final View dialogView, final AlertDialog dialog, View view) {
        customDateMode = true;
        priodPicker.setVisibility(View.GONE);
        dialogView.findViewById(R.id.llDatePicker).setVisibility(View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }

    private void applyDateSelection(DatePicker datePickerFrom, DatePicker datePickerTo, AlertDialog dialog, NumberPicker priodPicker, View view) {
        // The handler can fire after the fragment has left its activity. Returning early avoids
        // calls to getActivity and getResources that would fail.
        if (null == getActivity()) return;

        if (customDateMode) {
            // DateRange selection mode
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            // set(year, month, day) keeps the current time of day, but only the date is formatted,
            // so the time part always comes from the literal strings.
            calendar.set(datePickerFrom.getYear(), datePickerFrom.getMonth(), datePickerFrom.getDayOfMonth());
            String startDate = String.format("%s 00:00:00", dateFormat.format(calendar.getTime()));
            String showStart = monthDayFormat.format(calendar.getTime());
            calendar.set(datePickerTo.getYear(), datePickerTo.getMonth(), datePickerTo.getDayOfMonth());
            String showEnd = monthDayFormat.format(calendar.getTime());
            String endDate = String.format("%s 23:59:59", dateFormat.format(calendar.getTime()));

            try {
                // DateFormat.parse reads only the leading "yyyy-MM-dd" and ignores the rest. The
                // check therefore compares whole days: the same day for both ends passes, and an
                // earlier end date keeps the dialog open with a message.
                Date start = dateFormat.parse(startDate);
                Date end = dateFormat.parse(endDate);
                if (start.after(end)) {
                    DialogHelper.showMessage(getActivity(), R.string.error_choose_end_date);
                    return;
                } else {
                    dialog.cancel();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The label uses the short "MMM dd" form, for example from the 3rd to the 9th of one
            // month, while the request uses the full strings.
            String dateRange = showStart + " - " + showEnd;
            tvWhatDate.setText(dateRange);
            customDateMode = false;

            // Storing the range in the field lets a later refresh or currency change reload this
            // custom range instead of the previous period.
            this.dateRange = new String[]{startDate, endDate};
            loadReport(startDate, endDate);

        } else {
            // Date Period selection mode
            switch (priodPicker.getValue()) {
                // The picker's bounds, 0 to 4, keep its value within these cases; the default
                // branch leaves dateRange unchanged.
                case 0:
                    this.dateRange = getTodayRange();
                    tvWhatDate.setText(getResources().getString(R.string.today));
                    break;
                case 1:
                    this.dateRange = getThisWeekRange();
                    tvWhatDate.setText(getResources().getString(R.string.this_week));
                    break;
                case 2:
                    this.dateRange = getLastWeekRange();
                    tvWhatDate.setText(getResources().getString(R.string.last_week));
                    break;
                case 3:
                    this.dateRange = getThisMonthRange();
                    tvWhatDate.setText(getResources().getString(R.string.this_month));
                    break;
                case 4:
                    this.dateRange = getLastMonthRange();
                    tvWhatDate.setText(getResources().getString(R.string.last_month));
                    break;
                default:
                    break;
            }

            // The report reloads before the dialog closes, using whichever range the switch
            // stored.
            loadReport(this.dateRange[0], this.dateRange[1]);
            dialog.cancel();
        }
    }

    private String[] getTodayRange() {
        // The Calendar's locale sets its week rules, such as the first day of the week. The time
        // zone is still the device default.
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String startDate = String.format("%s 00:00:00", dayFormat.format(calendar.getTime()));
        String endDate = String.format("%s 23:59:59", dayFormat.format(calendar.getTime()));

        String[] dateRange = new String[2];
        dateRange[0] = startDate;
        dateRange[1] = endDate;

        return dateRange;
    }

    /**
     * This handler and onSetRangeClick are empty because showCalendar replaces both buttons'
     * listeners after the dialog is shown.
     */
    private static void onCustomRangeClick(DialogInterface dialog, int which) {
    }

    private static void onSetRangeClick(DialogInterface dialog, int which) {
    }

    private void loadReport(String startDate, String endDate) {
        // Both ends are parsed and formatted again with one fixed US pattern. Input that doesn't
        // match "yyyy-MM-dd HH:mm:ss" is only logged, and no request is sent.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date reportStart = format.parse(startDate);
            Date reportEnd = format.parse(endDate);
            JSONObject messageObj = RequestJsonBuilder.getJSONGetReport(format.format(reportStart), format.format(reportEnd), currencyIso);
            SocketRequest socketRequest = new SocketRequest(messageObj, "reportSettlement", this);
            sendRequest(socketRequest);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private String[] getThisWeekRange() {
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String endDate = String.format("%s 23:59:59", dayFormat.format(calendar.getTime()));
        // The end is formatted before the move, so it stays today. The start becomes the Monday of
        // the calendar's current week; on a Thursday that is three days earlier.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String startDate = String.format("%s 00:00:00", dayFormat.format(calendar.getTime()));

        String[] dateRange = new String[2];
        dateRange[0] = startDate;
        dateRange[1] = endDate;

        return dateRange;
    }

    private String[] getLastWeekRange() {
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // From this week's Monday, one day back is the previous Sunday and gives the end. Six more
        // days back is the Monday before, which gives a seven-day range ending at 23:59:59.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String endDate = String.format("%s 23:59:59", dayFormat.format(calendar.getTime()));

        calendar.add(Calendar.DAY_OF_YEAR, -6);
        String startDate = String.format("%s 00:00:00", dayFormat.format(calendar.getTime()));

        String[] dateRange = new String[2];
        dateRange[0] = startDate;
        dateRange[1] = endDate;

        return dateRange;
    }

    private String[] getThisMonthRange() {
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        // The digits and colons in the pattern are not pattern letters, so SimpleDateFormat copies
        // "23:59:59" into the output as it is.
        String endDate = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault()).format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String startDate = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault()).format(calendar.getTime());

        String[] dateRange = new String[2];
        dateRange[0] = startDate;
        dateRange[1] = endDate;

        return dateRange;
    }

    private String[] getLastMonthRange() {
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        // start from the first day so stepping back a month never overflows
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        String startDate = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault()).format(calendar.getTime());
        // After moving to day 1 of the previous month, its actual maximum becomes the end day. Run
        // on the 31st of a month that follows a 30-day month, the range runs from day 1 to day 30
        // of that earlier month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String endDate = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault()).format(calendar.getTime());

        String[] dateRange = new String[2];
        dateRange[0] = startDate;
        dateRange[1] = endDate;

        return dateRange;
    }
}
