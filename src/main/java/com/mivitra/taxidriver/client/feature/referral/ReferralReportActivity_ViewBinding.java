/*
 * Binds the report screen's start and end date text views to the activity's fields and attaches
 * debounced click listeners. The date views call the date-click handlers, and the view-report
 * button calls onViewClick. Every bound view is kept so unbind can remove its listener; unbind
 * also nulls the activity's fields, and calling it twice throws.
 */
package com.mivitra.taxidriver.client.feature.referral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class ReferralReportActivity_ViewBinding implements Unbinder {
  private ReferralReportActivity target;

  private View tvStartDateView;

  private View tvEndDateView;

  private View btnViewReportView;

  @UiThread
  public ReferralReportActivity_ViewBinding(ReferralReportActivity target) {
    // The decor view is used as the root, so lookups cover the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReferralReportActivity_ViewBinding(final ReferralReportActivity target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener. castView throws when the view found is
    // not a TextView.
    view = Utils.findRequiredView(source, R.id.tvStartDate, "field 'tvStartDate' and method 'onStartDateClick'");
    target.tvStartDate = Utils.castView(view, R.id.tvStartDate, "field 'tvStartDate'", TextView.class);
    tvStartDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEndDate, "field 'tvEndDate' and method 'onEndDateClick'");
    target.tvEndDate = Utils.castView(view, R.id.tvEndDate, "field 'tvEndDate'", TextView.class);
    tvEndDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndDateClick();
      }
    });
    // The button has no field on the activity; only its view is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.btnViewReport, "method 'onViewClick'");
    btnViewReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind call throw at the check above.
    this.target = null;

    target.tvStartDate = null;
    target.tvEndDate = null;

    // Detaching each listener drops the anonymous listeners' hold on the activity.
    tvStartDateView.setOnClickListener(null);
    tvStartDateView = null;
    tvEndDateView.setOnClickListener(null);
    tvEndDateView = null;
    btnViewReportView.setOnClickListener(null);
    btnViewReportView = null;
  }
}
