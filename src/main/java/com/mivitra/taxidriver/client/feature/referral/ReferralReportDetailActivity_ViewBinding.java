/*
 * Connects each annotated field of ReferralReportDetailActivity to its view, looked up by id in a
 * source view, and makes tvNoResultLM call onRetryLoad through a debouncing click listener. unbind
 * reverses this: it nulls every field and removes the click listener. A second call to unbind
 * throws.
 */
package com.mivitra.taxidriver.client.feature.referral;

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

public class ReferralReportDetailActivity_ViewBinding implements Unbinder {
  private ReferralReportDetailActivity target;

  private View view2131296992;

  @UiThread
  public ReferralReportDetailActivity_ViewBinding(ReferralReportDetailActivity target) {
    // Without an explicit source, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReferralReportDetailActivity_ViewBinding(final ReferralReportDetailActivity target,
      View source) {
    this.target = target;

    View view;
    target.ttDate = Utils.findRequiredViewAsType(source, R.id.ttDate, "field 'ttDate'", TextView.class);
    target.tvBID = Utils.findRequiredViewAsType(source, R.id.tvBID, "field 'tvBID'", TextView.class);
    target.tvPassenger = Utils.findRequiredViewAsType(source, R.id.tvPassenger, "field 'tvPassenger'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    target.ttReferralEarning = Utils.findRequiredViewAsType(source, R.id.ttReferralEarning, "field 'ttReferralEarning'", TextView.class);
    // This view is both a field and a click target, so it is kept in view2131296992 for unbind to
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.tvNoResultLM, "field 'tvNoResultLM' and method 'onRetryLoad'");
    target.tvNoResultLM = Utils.castView(view, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    view2131296992 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryLoad();
      }
    });
    target.tvSubtotalAll = Utils.findRequiredViewAsType(source, R.id.tvSubtotalAll, "field 'tvSubtotalAll'", TextView.class);
    target.tvTotalNumberOfReceiptAll = Utils.findRequiredViewAsType(source, R.id.tvTotalNumberOfReceiptAll, "field 'tvTotalNumberOfReceiptAll'", TextView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.lvReport = Utils.findRequiredViewAsType(source, R.id.lvAllReport, "field 'lvReport'", ListView.class);
    target.tvReferralEarningAll = Utils.findRequiredViewAsType(source, R.id.tvReferralEarningAll, "field 'tvReferralEarningAll'", TextView.class);
    // The progress view is bound as a plain View with no cast, matching the field's type.
    target.mProgressBar = Utils.findRequiredView(source, R.id.pbReport, "field 'mProgressBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralReportDetailActivity target = this.target;
    // Clearing target first makes a repeated unbind fail fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ttDate = null;
    target.tvBID = null;
    target.tvPassenger = null;
    target.tvSubTotal = null;
    target.ttReferralEarning = null;
    target.tvNoResultLM = null;
    target.tvSubtotalAll = null;
    target.tvTotalNumberOfReceiptAll = null;
    target.swipe_refresh_list = null;
    target.lvReport = null;
    target.tvReferralEarningAll = null;
    target.mProgressBar = null;

    view2131296992.setOnClickListener(null);
    view2131296992 = null;
  }
}
