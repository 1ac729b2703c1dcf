/*
 * Looks up the report screen's views by id under a root view and stores them in fields of a
 * ReportDetailActivity. It also sets a debounced click on the no-result text that calls the
 * activity's onRetryLoad, and undoes all of this on unbind. Construction fails early if a required
 * view is missing or has the wrong type. Unbind clears every bound field and the listener, so
 * views no longer link back to the activity. Call unbind only once after construction, because a
 * second call throws.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class ReportDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views. It becomes null after unbind, which is how a repeated unbind
   * is detected.
   */
  private ReportDetailActivity target;

  /**
   * Kept separately so unbind can still remove the click listener after the activity's own field
   * has been cleared.
   */
  private View tvNoResultLMView;

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
    // Searches from the window's decor view, so every id below must exist in the activity's
    // content once its layout is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDetailActivity_ViewBinding(final ReportDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws with a message naming the field if the id is absent or the view has
    // another type. A layout change therefore shows up here rather than as a later null access.
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.lvReport = Utils.findRequiredViewAsType(source, R.id.lvAllReport, "field 'lvReport'", ListView.class);
    target.tvNumOfReceipt = Utils.findRequiredViewAsType(source, R.id.tvTotalNumberOfReceiptAll, "field 'tvNumOfReceipt'", TextView.class);
    target.tvTotalFare = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyFareAll, "field 'tvTotalFare'", TextView.class);
    target.tvTotalAirport = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyASurchargeAll, "field 'tvTotalAirport'", TextView.class);
    target.tvTotalRushHour = Utils.findRequiredViewAsType(source, R.id.tvTotalRushHourAll, "field 'tvTotalRushHour'", TextView.class);
    target.tvTotalHeavyTraffic = Utils.findRequiredViewAsType(source, R.id.tvTotalHeavyTraficAll, "field 'tvTotalHeavyTraffic'", TextView.class);
    target.tvTotalBookingFee = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyBookFeeAll, "field 'tvTotalBookingFee'", TextView.class);
    target.tvTotalTip = Utils.findRequiredViewAsType(source, R.id.tvTotalTipsAll, "field 'tvTotalTip'", TextView.class);
    target.tvTotalPromo = Utils.findRequiredViewAsType(source, R.id.tvTotalPromoAll, "field 'tvTotalPromo'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotalAll, "field 'tvTotal'", TextView.class);
    target.tvTotalOtherFeesAll = Utils.findRequiredViewAsType(source, R.id.tvTotalOtherAll, "field 'tvTotalOtherFeesAll'", TextView.class);
    target.tvTotalTechFeeAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTechFeeAll, "field 'tvTotalTechFeeAll'", TextView.class);
    target.tvTotalTaxAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTaxAll, "field 'tvTotalTaxAll'", TextView.class);
    target.tvTotalSubtotalAll = Utils.findRequiredViewAsType(source, R.id.tvTotalSubtotalAll, "field 'tvTotalSubtotalAll'", TextView.class);
    // The view is fetched untyped first so the same instance can be cast into the field and also
    // given the listener. The message string covers both uses.
    View view = Utils.findRequiredView(source, R.id.tvNoResultLM, "field 'tvNoResultLM' and method 'onRetryLoad'");
    target.tvNoResultLM = Utils.castView(view, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    tvNoResultLMView = view;
    // Debouncing drops rapid repeat taps, so a burst of taps on the no-result text starts one
    // retry rather than several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRetryLoad();
      }
    });
    // Stored as a plain View with no cast, so any view type under this id is accepted.
    target.mProgressBar = Utils.findRequiredView(source, R.id.pbReport, "field 'mProgressBar'");
    target.tvTotalMoneyMeetDriverAll = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyMeetDriverAll, "field 'tvTotalMoneyMeetDriverAll'", TextView.class);
    target.tvTotalNetEarning = Utils.findRequiredViewAsType(source, R.id.tvTotalNetEarning, "field 'tvTotalNetEarning'", TextView.class);
    target.tvTotalRidePay = Utils.findRequiredViewAsType(source, R.id.tvTotalRidePay, "field 'tvTotalRidePay'", TextView.class);
    target.tvTotalGrossEarning = Utils.findRequiredViewAsType(source, R.id.tvTotalGrossEarning, "field 'tvTotalGrossEarning'", TextView.class);
    target.tvTotalTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTotalTransactionFee, "field 'tvTotalTransactionFee'", TextView.class);
    target.tvTotalDeduc = Utils.findRequiredViewAsType(source, R.id.tvTotalDeduc, "field 'tvTotalDeduc'", TextView.class);
    target.tvTotalTollFeeAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTollFeeAll, "field 'tvTotalTollFeeAll'", TextView.class);
    target.tvTotalAddlAll = Utils.findRequiredViewAsType(source, R.id.tvTotalAddlAll, "field 'tvTotalAddlAll'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The activity reference is read and cleared before any field is touched. A repeated unbind
    // then finds null and throws instead of silently running again.
    ReportDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.lvReport = null;
    target.tvNumOfReceipt = null;
    target.tvTotalFare = null;
    target.tvTotalAirport = null;
    target.tvTotalRushHour = null;
    target.tvTotalHeavyTraffic = null;
    target.tvTotalBookingFee = null;
    target.tvTotalTip = null;
    target.tvTotalPromo = null;
    target.tvTotal = null;
    target.tvTotalOtherFeesAll = null;
    target.tvTotalTechFeeAll = null;
    target.tvTotalTaxAll = null;
    target.tvTotalSubtotalAll = null;
    target.tvNoResultLM = null;
    target.mProgressBar = null;
    target.tvTotalMoneyMeetDriverAll = null;
    target.tvTotalNetEarning = null;
    target.tvTotalRidePay = null;
    target.tvTotalGrossEarning = null;
    target.tvTotalTransactionFee = null;
    target.tvTotalDeduc = null;
    target.tvTotalTollFeeAll = null;
    target.tvTotalAddlAll = null;

    // Removing the listener drops the anonymous class, which holds the final target parameter and
    // so would otherwise keep the activity reachable from the view.
    tvNoResultLMView.setOnClickListener(null);
    tvNoResultLMView = null;
  }
}
