/*
 * Shows a paged list of referral bookings with summary totals, and lets the driver email the
 * report. The first page and the totals arrive as JSON intent extras. Later pages are fetched over
 * REST as the list reaches its bottom, using offset and pageSize, and are appended to the same
 * adapter. Pull-to-refresh empties the adapter, resets offset to zero and fetches again. Emailing
 * goes through a dialog and address validation, then a socket request whose reply comes back to
 * onSocketResponse under the "sendMailApp" id.
 */
package com.mivitra.taxidriver.client.feature.referral;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.yepdrive.driver.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppApi;
import unnamed.BaseDriverActivity;
import unnamed.BookingReferral;
import unnamed.BookingSummary;
import unnamed.CurrencyNumberUtils;
import unnamed.DialogHelper;
import unnamed.EmailValidator;
import unnamed.LocaleUtils;
import unnamed.LocalDataStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ReferralReportAdapter;
import unnamed.RequestJsonBuilder;
import unnamed.RequestResult;
import unnamed.SchedulerTransformer;
import unnamed.SocketRequest;
import unnamed.TicketResponse;

/**
 * The activity is its own list scroll listener, so onScroll drives both loading the next page and
 * enabling pull-to-refresh.
 */
public class ReferralReportDetailActivity extends BaseDriverActivity implements AbsListView.OnScrollListener{

    @BindView(R.id.ttDate) TextView ttDate;
    @BindView(R.id.tvBID) TextView tvBID;
    @BindView(R.id.tvPassenger) TextView tvPassenger;
    @BindView(R.id.tvSubTotal) TextView tvSubTotal;
    @BindView(R.id.ttReferralEarning) TextView ttReferralEarning;
    @BindView(R.id.tvNoResultLM) TextView tvNoResultLM;
    @BindView(R.id.tvSubtotalAll) TextView tvSubtotalAll;
    @BindView(R.id.tvTotalNumberOfReceiptAll) TextView tvTotalNumberOfReceiptAll;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.lvAllReport)
    ListView lvReport;
    @BindView(R.id.tvReferralEarningAll) TextView tvReferralEarningAll;
    @BindView(R.id.pbReport) View mProgressBar;

    /**
     * Created when the intent carries a non-empty first page, or when a later fetch first returns
     * rows, and null until then, which is why onScroll and reloadFromStart check it.
     */
    ReferralReportAdapter reportAdapter;
    private String currency;
    /**
     * Keeps the last address sent so the success toast in onSocketResponse can show it.
     */
    private String email = "";
    /**
     * Row index of the page to request next: advanced by pageSize in onScroll and reset to 0 on
     * refresh.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Set in onScroll before a page request and cleared in showReport, so repeated scroll
     * callbacks at the bottom do not request the same offset again.
     */
    private boolean isLoading;
    /**
     * Stays empty when LocalDataStore has no referral info, and is sent with both the report
     * request and the email request.
     */
    String referralCode = "";

    @Override
    public int getLayoutResId() {
        return R.layout.referral_report_details_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // The supported locale is applied to both the activity's resources and the base context's
        // resources, so the strings set below use that locale.
        config.locale = LocaleUtils.getSupportLocale(this);
        resources.updateConfiguration(config, dm);
        Resources resourcesBase = getBaseContext().getResources();
        resourcesBase.updateConfiguration(config, resourcesBase.getDisplayMetrics());

        // With no intent, the refresh listener, the column headers and the referral code are all
        // left unset.
        if (getIntent() == null) {
            return;
        }
        final String ticketJson = getIntent().getStringExtra("ticket");
        final String totalJson = getIntent().getStringExtra("total");
        List<BookingReferral> list = BookingReferral.get(ticketJson);
        BookingSummary summary = BookingSummary.get(totalJson);
        currency = getIntent().getStringExtra("currency");
        // The currency symbol, adapter and scroll listener are set up only when the first page has
        // rows; the totals also need a parsed summary.
        if (list != null && !list.isEmpty()) {
            showCurrencySymbol(String.format("(%s)", CurrencyNumberUtils.getCurrency(currency).getSymbol()));
            reportAdapter = new ReferralReportAdapter(this, list);
            lvReport.setAdapter(reportAdapter);
            lvReport.setOnScrollListener(this);
            if (summary != null) {
                showTotals(currency, summary);
            }
        }

        // A pull-to-refresh runs reloadFromStart, which restarts paging from offset 0.
        swipe_refresh_list.setOnRefreshListener(this::reloadFromStart);
        ttDate.setText(R.string.text_Date);
        tvBID.setText(R.string.bookID);
        tvPassenger.setText(R.string.passenger);
        tvSubTotal.setText(R.string.sub_total);
        ttReferralEarning.setText(R.string.referral_earning);

        if (LocalDataStore.getInstance(this).getReferralInfo() != null) {
            referralCode = LocalDataStore.getInstance(this).getReferralInfo().getCode();
        }
    }


    /**
     * Rows are cleared and offset reset before requestCurrentPage fetches, so the reloaded first page
     * is not appended after old rows.
     */
    private void reloadFromStart() {
        if (reportAdapter != null) {
            reportAdapter.clear();
        }
        offset = 0;
        swipe_refresh_list.setColorSchemeResources(R.color.colorDivider, R.color.colorDivider, R.color.colorDivider);
        requestCurrentPage();
    }

    /**
     * The same bracketed symbol, built in onCreate with the "(%s)" format, labels both the
     * subtotal column and the earning column.
     */
    private void showCurrencySymbol (String sSymbol) {
        TextView tvCur = (TextView) findById(R.id.tvCurSubTotal);
        tvCur.setText(sSymbol);

        tvCur = (TextView) findById(R.id.tvCurReferralEarning);
        tvCur.setText(sSymbol);
    }

    /**
     * Both amounts are formatted for the given currency, and the receipt count is the summary's
     * size.
     */
    private void showTotals(String currency, BookingSummary totals) {
        tvSubtotalAll.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totals.getSubtotal()));
        tvReferralEarningAll.setText(CurrencyNumberUtils.roundNumberNoISO(currency, totals.getReferralEarning()));
        tvTotalNumberOfReceiptAll.setText(String.valueOf(totals.getSize()));

    }

    /**
     * Builds the request from the intent's start and end dates, the stored fleetId, referralCode,
     * the current offset and pageSize, and currency. The subscription is registered through
     * addSubscription, and results arrive on the main thread at onReportFetched or onFetchError.
     */
    private void requestCurrentPage() {
        mProgressBar.setVisibility(View.VISIBLE);
        tvNoResultLM.setVisibility(View.GONE);
        String startDate = getIntent().getStringExtra("startDate");
        String endDate = getIntent().getStringExtra("endDate");
        HashMap<String, String> userInfo = LocalDataStore.getInstance(this).getUserIdAndFleetId();
        DialogHelper.showProgress(this);
        HashMap<String, Object> data = RequestJsonBuilder.getHashMapGetListReferralReport(userInfo.get("fleetId"), referralCode, startDate, endDate, offset, pageSize, currency);
        addSubscription(QUpRestAdapter.createApiReport(this, AppApi.class)
                .getReferralReport(data)
                .compose(SchedulerTransformer.apply())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReportFetched, this::onFetchError));
    }

    private void onReportFetched(TicketResponse response) {
        DialogHelper.closeMessage();
        showReport(response);
    }

    /**
     * Closes the progress message and reports a connection error as a toast.
     */
    private void onFetchError(Throwable throwable) {
        DialogHelper.showToast(this, R.string.error_connection,false);
        DialogHelper.closeMessage();
        if (isLoading) {
            offset -= pageSize;
            isLoading = false;
        }
        swipe_refresh_list.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Tapping the no-result label retries the fetch at the current offset.
     */
    @OnClick(R.id.tvNoResultLM)
    void onRetryLoad() {
        requestCurrentPage();
    }

    @Override
    public void onSocketResponse(String id, RequestResult response) {
        // Only "sendMailApp" replies are handled. returnCode is compared as the string "200", and
        // any other value shows the error toast. A JSON parse failure is only logged.
        switch (id) {
            case "sendMailApp" : {
                DialogHelper.closeMessage();
                JSONObject object = (JSONObject) response.getModel();
                try {
                    if ("200".equals(object.getString("returnCode"))) {
                        DialogHelper.showToast(this, getString(R.string.send_report_ok, email), true);
                    } else {
                        DialogHelper.showToast(this, getString(R.string.send_report_error), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Stops the refresh spinner, clears isLoading and shows the no-result label by default. The
     * label is hidden only on a 200 reply with a non-empty list, whose rows are appended rather
     * than replacing the list, so pages build up.
     */
    private void showReport(TicketResponse ticketResponse) {
        List<BookingReferral> reportList = null;
        swipe_refresh_list.setRefreshing(false);
        isLoading = false;
        mProgressBar.setVisibility(View.GONE);
        tvNoResultLM.setVisibility(View.VISIBLE);
        switch (ticketResponse.getReturnCode()) {
            case 200: {
                reportList = ticketResponse.getTicket();
                if (reportList != null && !reportList.isEmpty()){
                    mProgressBar.setVisibility(View.GONE);
                    tvNoResultLM.setVisibility(View.GONE);
                    if (reportAdapter == null) {
                        reportAdapter = new ReferralReportAdapter(this, reportList);
                        lvReport.setAdapter(reportAdapter);
                        lvReport.setOnScrollListener(this);
                    } else {
                        reportAdapter.addAll(reportList);
                        reportAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            // A 405 reply is treated as no results rather than as a connection error.
            case 405:
                DialogHelper.showToast(this, getString(R.string.no_result_found),false);
                break;
            default:
                DialogHelper.showToast(this, getString(R.string.error_connection),false);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_email, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Any item other than the email action, such as the home button, closes the activity.
        if (id != R.id.action_email) {
            finish();
            return true;
        }
        showSendEmailDialog();
        return true;
    }



    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Inflates the email layout into a confirm dialog; Send hands that layout's address field to
     * sendReportEmail.
     */
    private void showSendEmailDialog() {
        final View paymentReceiptLayout = getLayoutInflater().inflate(
                R.layout.dialog_send_email, null, false);

        final EditText edtEmailTo = (EditText) paymentReceiptLayout.findViewById(R.id.edtEmailTo);
        DialogHelper.showMessageConfirm(this, paymentReceiptLayout, R.string.cancel, R.string.send, () -> {
            sendReportEmail(edtEmailTo);
        });
    }

    /**
     * An empty or malformed address shows a toast and returns before the progress dialog appears.
     * A valid one is stored in email and sent over the socket together with referralCode, the
     * intent dates and currency.
     */
    private void sendReportEmail(EditText edtEmailTo) {
        email = edtEmailTo.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            DialogHelper.showToast(this, getString(R.string.null_email), false);
            return;
        }
        if(!EmailValidator.validate(email)){
            DialogHelper.showToast(this, getString(R.string.invalidate_email), false);
            return;
        }

        DialogHelper.showProgress(this);

        String startDate = getIntent().getStringExtra("startDate");
        String endDate = getIntent().getStringExtra("endDate");
        JSONObject jsonObject = RequestJsonBuilder.getJSONSendReferral(referralCode, email, startDate, endDate, currency);
        SocketRequest socketRequest = new SocketRequest(jsonObject, "sendMailApp", this);
        callSocket(socketRequest);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (reportAdapter != null) {
            // at bottom with a full page loaded: fetch the next page
            if (firstVisibleItem + visibleItemCount == totalItemCount && reportAdapter.getCount() == offset + pageSize && !isLoading) {
                // Example with pageSize 20: offset 0 and 20 rows at the bottom make offset 20 and
                // request the second page. If that page brings 15 rows, the count is 35, not 40,
                // so no further page is requested.
                offset += pageSize;
                isLoading = true;
                requestCurrentPage();
            }
        }
        // Pull-to-refresh is enabled only while the list sits at its very top, so dragging down
        // mid-list scrolls instead of refreshing.
        boolean enable = firstVisibleItem == 0 && isListAtTop();
        swipe_refresh_list.setEnabled(enable);
    }

    private boolean isListAtTop() {
        // True when the list is empty or scrolled to its very top
        return lvReport.getChildCount() == 0 || lvReport.getChildAt(0).getTop() == 0;
    }
}
