/*
 * Binds ReportActivity's spinner and two date fields to layout views. It also wires taps on the
 * two date fields and the btnViewReport button to onStartDateClick, onEndDateClick and
 * onViewClick. Each listener is a DebouncingOnClickListener, which ignores rapid repeat taps. The
 * tapped views are kept in fields so unbind can detach their listeners.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  /**
   * These references exist only so unbind can remove the click listeners it set.
   */
  private View startDateView;
  private View endDateView;
  private View reportButtonView;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target, View source) {
    this.target = target;

    target.spnPaymentType = Utils.findRequiredViewAsType(source, R.id.spnPaymentType, "field 'spnPaymentType'", Spinner.class);
    // Each date field is looked up once and serves both as the bound field and as the click
    // source, so a missing view reports both uses in its error.
    View viewStartDate = Utils.findRequiredView(source, R.id.tvStartDate, "field 'tvStartDate' and method 'onStartDateClick'");
    target.tvStartDate = Utils.castView(viewStartDate, R.id.tvStartDate, "field 'tvStartDate'", TextView.class);
    startDateView = viewStartDate;
    viewStartDate.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDateClick();
      }
    });
    View viewEndDate = Utils.findRequiredView(source, R.id.tvEndDate, "field 'tvEndDate' and method 'onEndDateClick'");
    target.tvEndDate = Utils.castView(viewEndDate, R.id.tvEndDate, "field 'tvEndDate'", TextView.class);
    endDateView = viewEndDate;
    viewEndDate.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndDateClick();
      }
    });
    // The report button is not stored on the activity; only its click listener is attached.
    View viewReportButton = Utils.findRequiredView(source, R.id.btnViewReport, "method 'onViewClick'");
    reportButtonView = viewReportButton;
    viewReportButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once, because target is cleared first and a second call throws
    // IllegalStateException. It then nulls the activity's fields and detaches all three listeners.
    ReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spnPaymentType = null;
    target.tvStartDate = null;
    target.tvEndDate = null;

    startDateView.setOnClickListener(null);
    startDateView = null;
    endDateView.setOnClickListener(null);
    endDateView = null;
    reportButtonView.setOnClickListener(null);
    reportButtonView = null;
  }
}
