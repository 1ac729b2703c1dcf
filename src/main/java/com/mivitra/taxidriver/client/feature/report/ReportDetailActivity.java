/*
 * Shows a driver's earnings report for one payment type and date range: a paged list of ride
 * tickets, a totals row, pull-to-refresh and a way to email the report. The first page and the
 * totals come as a JSON string in the launching intent's "model" extra. Later pages are requested
 * over the socket using the intent's "startDate", "endDate", "type" and "currency" extras, and the
 * replies arrive in onSocketResponse. The fields offset, pageSize and loadingMore are shared by
 * the scroll listener, the refresh handler and the response handler to decide when to fetch and
 * which page. Each fee column in the totals is filled or collapsed by a flag, so the visible
 * layout depends on the data.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.yepdrive.driver.R;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.CurrencyNumberUtils;
import unnamed.DialogHelper;
import unnamed.EmailValidator;
import unnamed.LocalDataStore;
import unnamed.LocaleUtils;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.ReportDetailAdapter;
import unnamed.RideEarning;
import unnamed.RideReceipt;
import unnamed.SocketRequest;
import unnamed.TicketListResponse;

/**
 * Also acts as the list's scroll listener, so one object both triggers page loads and turns
 * pull-to-refresh on or off.
 */
public class ReportDetailActivity extends BaseDriverActivity implements AbsListView.OnScrollListener {

    /**
     * Filled by ReportDetailActivity$$InjectAdapter.injectMembers, so it is set before onCreate
     * calls setTitleForType.
     */
    @Inject
    ActionBar actionBar;
    @BindView(R.id.lvAllReport)
    ListView lvReport;
    /**
     * Shown only when a socket request fails and hidden again each time a new page request starts.
     */
    @BindView(R.id.tvNoResultLM)
    TextView tvNoResultLM;
    /**
     * Made visible when a page request starts and hidden when any reply to it arrives.
     */
    @BindView(R.id.pbReport)
    View mProgressBar;

    @BindView(R.id.tvTotalGrossEarning)
    TextView tvTotalGrossEarning;
    @BindView(R.id.tvTotalNumberOfReceiptAll)
    TextView tvNumOfReceipt;
    @BindView(R.id.tvTotalAll)
    TextView tvTotal;
    @BindView(R.id.tvTotalNetEarning)
    TextView tvTotalNetEarning;
    @BindView(R.id.tvTotalRidePay)
    TextView tvTotalRidePay;
    @BindView(R.id.tvTotalMoneyFareAll)
    TextView tvTotalFare;
    @BindView(R.id.tvTotalMoneyASurchargeAll)
    TextView tvTotalAirport;
    @BindView(R.id.tvTotalMoneyBookFeeAll)
    TextView tvTotalBookingFee;
    @BindView(R.id.tvTotalAddlAll)
    TextView tvTotalAddlAll;
    @BindView(R.id.tvTotalPromoAll)
    TextView tvTotalPromo;
    @BindView(R.id.tvTotalMoneyMeetDriverAll)
    TextView tvTotalMoneyMeetDriverAll;
    @BindView(R.id.tvTotalTipsAll)
    TextView tvTotalTip;
    @BindView(R.id.tvTotalRushHourAll)
    TextView tvTotalRushHour;
    @BindView(R.id.tvTotalTaxAll)
    TextView tvTotalTaxAll;
    @BindView(R.id.tvTotalTechFeeAll)
    TextView tvTotalTechFeeAll;
    @BindView(R.id.tvTotalHeavyTraficAll)
    TextView tvTotalHeavyTraffic;
    @BindView(R.id.tvTotalOtherAll)
    TextView tvTotalOtherFeesAll;
    @BindView(R.id.tvTotalSubtotalAll)
    TextView tvTotalSubtotalAll;
    @BindView(R.id.tvTotalTollFeeAll)
    TextView tvTotalTollFeeAll;
    @BindView(R.id.tvTotalDeduc)
    TextView tvTotalDeduc;
    @BindView(R.id.tvTotalTransactionFee)
    TextView tvTotalTransactionFee;

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    /**
     * Stays null when the intent carries no tickets until a page with rows arrives, and the
     * refresh and scroll paths check for that.
     */
    ReportDetailAdapter adapter;
    /**
     * Totals parsed from the intent, given to an adapter created later from a page reply.
     */
    private RideReceipt reportTotal;
    /**
     * Kept after sendReportEmail so the "sendMailApp" reply can put the address in its success
     * message.
     */
    private String email;
    /**
     * Row index of the next page to request: 0 for the first page, then 20, 40 and so on.
     */
    private int offset = 0;
    /**
     * Must match the page size the server uses, because onScroll only asks for another page when
     * the adapter holds exactly offset + pageSize rows.
     */
    private int pageSize = 20;
    /**
     * Set while a next-page request is pending so repeated onScroll calls at the bottom don't send
     * it twice; cleared by any reply.
     */
    private boolean loadingMore;

    @Override
    public int getLayoutResId() {
        return R.layout.report_details_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //apply app language
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = LocaleUtils.getSupportLocale(this);
        res.updateConfiguration(conf, dm);
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        try {
            // Expects an object with a "ticket" value and a "total" string, which Gson turns into
            // a RideReceipt.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("model"));
            List<RideEarning> tickets = RideEarning.get(jsonObject.get("ticket"));
            RideReceipt total = new Gson().fromJson(jsonObject.getString("total"), RideReceipt.class);
            reportTotal = total;
            // With no tickets, no adapter or scroll listener is set and the totals stay unbound,
            // so the screen shows only its static layout.
            if (tickets != null && !tickets.isEmpty()) {
                String currency = getIntent().getStringExtra("currency");
                // Wraps the currency symbol in parentheses, so "€" becomes "(€)". The same text
                // goes into every column header; the amounts are formatted separately in
                // bindTotals.
                String symbol = String.format("(%s)", CurrencyNumberUtils.getCurrency(currency).getSymbol());
                setCurrencySymbol(symbol);
                adapter = new ReportDetailAdapter(this, tickets);
                adapter.setReportModel(total);
                lvReport.setAdapter(adapter);
                lvReport.setOnScrollListener(this);
                // The totals row is bound only when the tickets list is non-empty and the "total"
                // string parsed to an object.
                if (total != null) {
                    bindTotals(currency, total);
                }
            }
        } catch (JSONException e) {
            // A malformed "model" extra is only logged, and the activity still sets up its title
            // and labels below.
            e.printStackTrace();
        }
        // Pull-to-refresh discards the loaded rows and reloads from the first page.
        swipe_refresh_list.setOnRefreshListener(this::reloadFromStart);
        final int type = getIntent().getIntExtra("type", 0);
        // The same "type" extra is sent to the server in the list and email requests, so the title
        // and the data stay in step.
        setTitleForType(type);
        ((TextView) findById(R.id.tvBID)).setText(R.string.bookID);
        ((TextView) findById(R.id.tvBC)).setText(R.string.bFee);
        ((TextView) findById(R.id.tvSTax)).setText(R.string.sale_tax);
        ((TextView) findById(R.id.tvTp)).setText(R.string.tips_amt);
        ((TextView) findById(R.id.tvBBFF)).setText(R.string.bFare);
        ((TextView) findById(R.id.ttDate)).setText(R.string.text_Date);
        ((TextView) findById(R.id.ttAFee)).setText(R.string.airport_surcharge);
        ((TextView) findById(R.id.ttMeetDriver)).setText(R.string.meet_driver);
        ((TextView) findById(R.id.ttRushHour)).setText(R.string.rhour);
        ((TextView) findById(R.id.ttTrafic)).setText(R.string.htraffic);
        ((TextView) findById(R.id.ttOtherFee)).setText(R.string.other_fee);
        ((TextView) findById(R.id.ttSubtotal)).setText(R.string.sub_total);
        ((TextView) findById(R.id.ttTechFee)).setText(R.string.tech_fe);
        ((TextView) findById(R.id.ttPromo)).setText(R.string.pro_code);
        ((TextView) findById(R.id.ttTotalAmount)).setText(R.string.total_amt);
        ((TextView) findById(R.id.ttNet)).setText(R.string.net_earning);
        ((TextView) findById(R.id.ttPaidBy)).setText(R.string.paidBy);
        ((TextView) findById(R.id.ttRidePay)).setText(R.string.ride_pay);
        ((TextView) findById(R.id.ttGrossEarning)).setText(R.string.gross);
        ((TextView) findById(R.id.ttTransactionFee)).setText(R.string.transaction_fee);
        ((TextView) findById(R.id.ttTollFee)).setText(R.string.toll_fee);
        ((TextView) findById(R.id.ttDeduc)).setText(R.string.driver_deduc);
        ((TextView) findById(R.id.ttAddlFee)).setText(R.string.addl_services);
    }

    /**
     * Clears the list and resets offset to 0 before the request, so the reply's rows are added to
     * an empty adapter as page one.
     */
    private void reloadFromStart() {
        if (adapter != null) {
            adapter.clear();
        }
        offset = 0;
        // Sets the refresh spinner's colours each time a refresh starts.
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        requestCurrentPage();
    }

    /**
     * Puts the same parenthesised currency symbol into the header of every money column.
     */
    private void setCurrencySymbol(String symbol) {
        ((TextView) findById(R.id.tvCurFare))
                .setText(symbol);
        ((TextView) findById(R.id.tvCurAirport))
                .setText(symbol);
        ((TextView) findById(R.id.tvCurRush)).setText(symbol);
        ((TextView) findById(R.id.tvCurTraffic)).setText(symbol);
        ((TextView) findById(R.id.tvCurBFee)).setText(symbol);
        ((TextView) findById(R.id.tvCurTip)).setText(symbol);
        ((TextView) findById(R.id.tvCurPromo)).setText(symbol);
        ((TextView) findById(R.id.tvCurTotal)).setText(symbol);
        ((TextView) findById(R.id.tvCurOther)).setText(symbol);
        ((TextView) findById(R.id.tvCurSubtotal)).setText(symbol);
        ((TextView) findById(R.id.tvCurTechfee)).setText(symbol);
        ((TextView) findById(R.id.tvCurTax)).setText(symbol);
        ((TextView) findById(R.id.tvCurMeetDriver)).setText(symbol);
        ((TextView) findById(R.id.tvCurNetEarning)).setText(symbol);
        ((TextView) findById(R.id.tvCurRidePay)).setText(symbol);
        ((TextView) findById(R.id.tvCurGrossEarning)).setText(symbol);
        ((TextView) findById(R.id.tvCurTransactionFee)).setText(symbol);
        ((TextView) findById(R.id.tvCurTollFee)).setText(symbol);
        ((TextView) findById(R.id.tvCurDeduc)).setText(symbol);
        ((TextView) findById(R.id.tvCurAddl)).setText(symbol);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps the type code 0 to 12 to a title. Any other value leaves the action bar title
     * unchanged.
     */
    private void setTitleForType(int type) {
        switch (type) {
            case 0:
                actionBar.setTitle(getString(R.string.all));
                break;
            case 1:
                actionBar.setTitle(getString(R.string.personal_card));
                break;
            case 2:
                actionBar.setTitle(getString(R.string.text_cash));
                break;
            case 3:
                actionBar.setTitle(getString(R.string.canceled));
                break;
            case 4:
                actionBar.setTitle(getString(R.string.noshow));
                break;
            case 5:
                actionBar.setTitle(getString(R.string.incident));
                break;
            case 6:
                actionBar.setTitle(getString(R.string.fleet_card));
                break;
            case 7:
                actionBar.setTitle(getString(R.string.mDispatcher_card));
                break;
            case 8:
                actionBar.setTitle(getString(R.string.corporate_card));
                break;
            case 9:
                actionBar.setTitle(getString(R.string.direct_billing));
                break;
            case 10:
                actionBar.setTitle(getString(R.string.corporate_prepaid));
                break;
            case 11:
                actionBar.setTitle(getString(R.string.qr_payment));
                break;
            case 12:
                actionBar.setTitle(getString(R.string.apple_pay));
                break;
        }
    }

    /**
     * Writes each total with CurrencyNumberUtils.roundNumberNoISO for the report currency. A
     * column whose flag is off has its value, title and divider views set to GONE, so only active
     * charges take up space.
     */
    private void bindTotals(String currency, RideReceipt totalReport) {
        // The receipt count is plain text and is not passed through the currency formatter.
        tvNumOfReceipt.setText(String.valueOf(totalReport.getTotalReceipts()));
        tvTotalFare.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getFare()));
        tvTotalBookingFee.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getPartnerCommission()));
        tvTotalPromo.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getPromoAmount()));
        tvTotal.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getTotal()));
        tvTotalSubtotalAll.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getSubTotal()));
        tvTotalNetEarning.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getNetEarning()));
        tvTotalGrossEarning.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getGrossEarning()));
        tvTotalRidePay.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getRidePayment()));
        // Transaction fee and driver deduction visibility come from locally stored settings. The
        // other columns use flags on the totals object.
        LocalDataStore localDataStore = LocalDataStore.getInstance(this);
        if (localDataStore.isShowTransactionFee()) {
            tvTotalTransactionFee.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getTransactionFee()));
        } else {
            tvTotalTransactionFee.setVisibility(View.GONE);
            findById(R.id.viewTSF).setVisibility(View.GONE);
            findById(R.id.llTTTransaction).setVisibility(View.GONE);
            findById(R.id.btTSF).setVisibility(View.GONE);
        }
        if (localDataStore.isShowDriverDeduc()) {
            tvTotalDeduc.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getDriveDeduction()));
        } else {
            tvTotalDeduc.setVisibility(View.GONE);
            findById(R.id.viewDeduc).setVisibility(View.GONE);
            findById(R.id.rltDriverDeduc).setVisibility(View.GONE);
            findById(R.id.btDeduc).setVisibility(View.GONE);
        }
        //set visible for layer : tech fee
        if (totalReport.isTechFeeActive()) {
            // When the tech fee is inactive, its title, both dividers and its value are hidden
            // together so the columns stay aligned.
            tvTotalTechFeeAll.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getTechFee()));
        } else {
            findById(R.id.viewTF).setVisibility(View.GONE);
            findById(R.id.rlTitleTechFee).setVisibility(View.GONE);
            findById(R.id.viewTF2).setVisibility(View.GONE);
            tvTotalTechFeeAll.setVisibility(View.GONE);
        }
        //set visible for layer : rush hour
        if (totalReport.isRushHourActive()) {
            tvTotalRushHour.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getRushHour()));
        } else {
            tvTotalRushHour.setVisibility(View.GONE);
            findById(R.id.vRH).setVisibility(View.GONE);
            findById(R.id.vRH2).setVisibility(View.GONE);
            findById(R.id.rlTitleRH).setVisibility(View.GONE);
        }
        //set visible for layer : other fee
        if (totalReport.isOtherFeeActive()) {
            tvTotalOtherFeesAll.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getOtherFees()));
        } else {
            tvTotalOtherFeesAll.setVisibility(View.GONE);
            findById(R.id.rlTitleOT).setVisibility(View.GONE);
            findById(R.id.vOT).setVisibility(View.GONE);
            findById(R.id.vOT2).setVisibility(View.GONE);
        }
        ///set visible for layer : Heavy Traffic
        if (totalReport.isHeavyTrafficActive()) {
            tvTotalHeavyTraffic.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getHeavyTraffic()));
        } else {
            tvTotalHeavyTraffic.setVisibility(View.GONE);
            findById(R.id.rlTitleHeavy).setVisibility(View.GONE);
            findById(R.id.vHV).setVisibility(View.GONE);
            findById(R.id.vHV2).setVisibility(View.GONE);
        }
        //set visible for layer : tax active
        if (totalReport.isTaxActive()) {
            tvTotalTaxAll.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getTax()));
        } else {
            tvTotalTaxAll.setVisibility(View.GONE);
            findById(R.id.rlTitleTax).setVisibility(View.GONE);
            findById(R.id.vTA).setVisibility(View.GONE);
            findById(R.id.vTA2).setVisibility(View.GONE);
        }
        //set visible for layer : Airport
        if (totalReport.isAirportActive()) {
            tvTotalAirport.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getAirportSurcharge()));
        } else {
            tvTotalAirport.setVisibility(View.GONE);
            findById(R.id.rlTitleSurcharge).setVisibility(View.GONE);
            findById(R.id.vSC).setVisibility(View.GONE);
            findById(R.id.vSC2).setVisibility(View.GONE);
        }
        //set visible for layer meet driver
        if (totalReport.isMeetDriverActive()) {
            tvTotalMoneyMeetDriverAll.setText(CurrencyNumberUtils
                    .roundNumberNoISO(currency, totalReport.getMeetDriverFee()));
        } else {
            tvTotalMoneyMeetDriverAll.setVisibility(View.GONE);
            findById(R.id.rlTitleMeetDriver).setVisibility(View.GONE);
            findById(R.id.vMD).setVisibility(View.GONE);
            findById(R.id.vMD2).setVisibility(View.GONE);
        }
        //set visible for tip field
        if (totalReport.isTipActive()) {
            tvTotalTip.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getTip()));
        } else {
            tvTotalTip.setVisibility(View.GONE);
            findById(R.id.rlTip).setVisibility(View.GONE);
            findById(R.id.vTP).setVisibility(View.GONE);
            findById(R.id.vTP2).setVisibility(View.GONE);
        }
        //set visible for toll fee
        if (totalReport.isTollFeeActive()) {
            tvTotalTollFeeAll.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totalReport.getTollFee()));
        } else {
            tvTotalTollFeeAll.setVisibility(View.GONE);
            findById(R.id.rlTitleTollFee).setVisibility(View.GONE);
            findById(R.id.vTollFee).setVisibility(View.GONE);
            findById(R.id.vTollFee2).setVisibility(View.GONE);
        }
        //set visible for service fee
        if (totalReport.isServiceActive()) {
            tvTotalAddlAll.setText(CurrencyNumberUtils
                    .roundNumberNoISO(currency, totalReport.getServiceFee()));
        } else {
            tvTotalAddlAll.setVisibility(View.GONE);
            findById(R.id.rlTitleAddl).setVisibility(View.GONE);
            findById(R.id.vAddl).setVisibility(View.GONE);
            findById(R.id.vAddl2).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the email action to the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_email, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the email action, including the home/up button, closes the screen.
        switch (item.getItemId()) {
            case R.id.action_email:
                showSendEmailDialog();
                return true;
            default:
                finish();
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens a confirm dialog with an email input; pressing send passes that input to
     * sendReportEmail.
     */
    private void showSendEmailDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email,
                null, false);
        final EditText edtEmail = (EditText) view
                .findViewById(R.id.edtEmailTo);
        DialogHelper.showMessageConfirm(this, view, R.string.cancel, R.string.send, () -> sendReportEmail(edtEmail));
    }

    /**
     * Trims the address and checks it: empty shows the null_email toast, an invalid address shows
     * the invalidate_email toast, and a valid one shows a progress dialog and sends "sendMailApp".
     */
    private void sendReportEmail(EditText edtEmail) {
        email = edtEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(email)) {
            if (EmailValidator.validate(email)) {
                DialogHelper.showProgress(ReportDetailActivity.this);
                final int type = getIntent().getIntExtra("type", 0);
                String currency = getIntent().getStringExtra("currency");
                // The email request uses the same date range, type and currency as the list
                // request, so it describes the report on screen.
                JSONObject object = RequestJsonBuilder.getJSONSendReport(email, getIntent().getStringExtra("startDate"), getIntent().getStringExtra("endDate"), type, currency);
                callSocket(new SocketRequest(object, "sendMailApp", this));
            } else
                DialogHelper.showToast(this,
                        getString(R.string.invalidate_email), false);
        } else
            DialogHelper.showToast(this, getString(R.string.null_email), false);

    }

    /**
     * Retry asks again for the page at the current offset without clearing the rows already
     * loaded.
     */
    @OnClick(R.id.btn_try_again)
    void onRetryLoad() {
        requestCurrentPage();
    }

    /**
     * Handles every socket reply for this screen. A failure of either request stops the refresh
     * spinner, resets paging state and shows the no-result text; a success is routed by event
     * name.
     */
    @Override
    public void onSocketResponse(String eventName, RequestResult request) {
        if (!request.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            loadingMore = false;
            mProgressBar.setVisibility(View.GONE);
            tvNoResultLM.setVisibility(View.VISIBLE);
        } else {
            switch (eventName) {
                case "listTicketsReport": {
                    handleTicketsResponse(request.getModel());
                }
                break;
                case "sendMailApp":
                    // Closes the progress dialog opened in sendReportEmail before showing the
                    // outcome.
                    DialogHelper.closeMessage();
                    JSONObject jsonMail = (JSONObject) request.getModel();
                    try {
                        // The server's returnCode is read as a string, and only "200" counts as
                        // sent.
                        if ("200".equals(jsonMail.getString("returnCode"))) {
                            final String success = getString(R.string.send_report_ok, email);
                            DialogHelper.showToast(ReportDetailActivity.this, success, true);
                        } else {
                            final String error = getString(R.string.send_report_error);
                            DialogHelper.showToast(ReportDetailActivity.this, error, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Stops the refresh spinner and clears loadingMore for every reply, whatever the return code.
     */
    private void handleTicketsResponse(Object model) {
        swipe_refresh_list.setRefreshing(false);
        loadingMore = false;
        mProgressBar.setVisibility(View.GONE);
        final TicketListResponse response = TicketListResponse.get(model);
        switch (response.getReturnCode()) {
            case 200:
                final List<RideEarning> ticket = response.getTicket();
                // Rows are appended, not replaced. An empty page adds nothing, and the next
                // onScroll check then fails because the count no longer equals offset + pageSize,
                // so paging stops.
                if (ticket != null && !ticket.isEmpty()) {
                    if (adapter == null) {
                        adapter = new ReportDetailAdapter(this, ticket);
                        adapter.setReportModel(reportTotal);
                        lvReport.setAdapter(adapter);
                        lvReport.setOnScrollListener(this);
                    } else {
                        adapter.addAll(ticket);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            // Return code 405 is shown as "no result found"; every other code except 200 is shown
            // as a connection error.
            case 405:
                DialogHelper.showToast(ReportDetailActivity.this, getString(R.string.no_result_found), false);
                break;
            default:
                DialogHelper.showToast(ReportDetailActivity.this, getString(R.string.error_connection), false);
                break;
        }
    }

    /**
     * Requests one page of tickets at the current offset, using the user and fleet IDs from
     * LocalDataStore and the intent's filters. The reply comes back as "listTicketsReport".
     */
    private void requestCurrentPage() {
        mProgressBar.setVisibility(View.VISIBLE);
        tvNoResultLM.setVisibility(View.GONE);
        String start = getIntent().getStringExtra("startDate");
        String end = getIntent().getStringExtra("endDate");
        String currency = getIntent().getStringExtra("currency");
        final int type = getIntent().getIntExtra("type", 0);
        // Reads the "userId" and "fleetId" entries; the request is built with whatever values the
        // map holds for them.
        HashMap<String, String> userFleet = LocalDataStore.getInstance(this).getUserIdAndFleetId();
        JSONObject object = RequestJsonBuilder.getJSONGetListReport(userFleet.get("userId"), userFleet.get("fleetId"), start, end, type, offset, pageSize, currency);
        callSocket(new SocketRequest(object, "listTicketsReport", this));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // A next page is requested only when the last row is visible, the adapter holds exactly
        // offset + pageSize rows (a full last page) and no load is pending. Example: offset 0 with
        // 20 rows loaded, first visible 12 and 8 visible, so 20 == 20; offset becomes 20 and rows
        // 20 to 39 are requested. If that page returns 7 rows, the count is 27, not 40, and
        // loading stops.
        if (adapter != null && firstVisibleItem + visibleItemCount == totalItemCount
                && adapter.getCount() == offset + pageSize && !loadingMore) {
            // offset is advanced before the request because requestCurrentPage reads it to choose the
            // page.
            offset = offset + pageSize;
            loadingMore = true;
            requestCurrentPage();
        }
        // Pull-to-refresh is enabled only when the first row is visible and its top is at the
        // list's edge. Otherwise a downward swipe would refresh while the list is still
        // mid-scroll.
        int s = firstVisibleItem;
        if (s == 0 && isListAtTop()) {
            swipe_refresh_list.setEnabled(true);
        } else {
            swipe_refresh_list.setEnabled(false);
        }
    }

    /**
     * Returns true when the list is empty or scrolled to its top.
     */
    private boolean isListAtTop() {
        // An empty list counts as at the top, so refresh is allowed when nothing has loaded.
        int childCount = lvReport.getChildCount();
        if (childCount == 0) {
            return true;
        } else if (lvReport.getChildAt(0).getTop() == 0) {
            return true;
        } else
            return false;
    }
}
