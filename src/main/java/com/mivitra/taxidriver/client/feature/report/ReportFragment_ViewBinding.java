/*
 * Connects a ReportFragment to its inflated layout: the constructor looks up each view by id under
 * the given root, stores it in the matching fragment field, and attaches debounced click listeners
 * that call the fragment's onSettlementClick, onReferralClick, onBookingDetailsClick and
 * onReceiptClick. The four clickable views are also kept in this object's own fields so unbind can
 * detach their listeners later. unbind nulls the stored target and every field it filled, so
 * calling it a second time throws.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class ReportFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets it to null, which is how a repeated unbind
   * is detected.
   */
  private ReportFragment target;

  /**
   * Clickable views are held here rather than read back from the fragment, because unbind nulls
   * the fragment fields before detaching listeners. Also, the booking details and receipt views
   * have no fragment field at all.
   */
  private View view2131297036;

  private View view2131297020;

  private View view2131296866;

  private View view2131297018;

  /**
   * The caller supplies the root view to search. Every lookup is a required one, so a layout
   * missing any of these ids fails here with an exception whose message includes the quoted field
   * or method description.
   */
  @UiThread
  public ReportFragment_ViewBinding(final ReportFragment target, View source) {
    this.target = target;

    View view;
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvWhatDate = Utils.findRequiredViewAsType(source, R.id.tvWhatDate, "field 'tvWhatDate'", TextView.class);
    target.tvTotalNetEarnings = Utils.findRequiredViewAsType(source, R.id.tvTotalNetEarnings, "field 'tvTotalNetEarnings'", TextView.class);
    target.tvReferralEarnings = Utils.findRequiredViewAsType(source, R.id.tvReferralEarnings, "field 'tvReferralEarnings'", TextView.class);
    target.viewAboveSettlement = Utils.findRequiredView(source, R.id.viewAboveSettlement, "field 'viewAboveSettlement'");
    // tvSettlement is both a field and a click target, so it is looked up once as a plain View,
    // cast for the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.tvSettlement, "field 'tvSettlement' and method 'onSettlementClick'");
    target.tvSettlement = Utils.castView(view, R.id.tvSettlement, "field 'tvSettlement'", TextView.class);
    view2131297036 = view;
    // The debouncing listener drops clicks that arrive before the main thread runs its re-enable
    // step, so a rapid double tap calls onSettlementClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettlementClick();
      }
    });
    target.llHidePrice = Utils.findRequiredViewAsType(source, R.id.llHidePrice, "field 'llHidePrice'", LinearLayout.class);
    target.spnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'spnCurrencies'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.tvReferral, "field 'tvReferral' and method 'onReferralClick'");
    target.tvReferral = Utils.castView(view, R.id.tvReferral, "field 'tvReferral'", TextView.class);
    view2131297020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReferralClick();
      }
    });
    target.viewReferral = Utils.findRequiredView(source, R.id.viewReferral, "field 'viewReferral'");
    target.tvTotalRides = Utils.findRequiredViewAsType(source, R.id.tvTotalRides, "field 'tvTotalRides'", TextView.class);
    target.tvTotalRidesPayment = Utils.findRequiredViewAsType(source, R.id.tvTotalRidesPayment, "field 'tvTotalRidesPayment'", TextView.class);
    target.tvTotalTips = Utils.findRequiredViewAsType(source, R.id.tvTotalTips, "field 'tvTotalTips'", TextView.class);
    target.tvGrossEarnings = Utils.findRequiredViewAsType(source, R.id.tvGrossEarnings, "field 'tvGrossEarnings'", TextView.class);
    target.tvCashReceived = Utils.findRequiredViewAsType(source, R.id.tvCashReceived, "field 'tvCashReceived'", TextView.class);
    target.tvTitleCashReceived = Utils.findRequiredViewAsType(source, R.id.tvTitleCashReceived, "field 'tvTitleCashReceived'", TextView.class);
    target.tvTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTransactionFee, "field 'tvTransactionFee'", TextView.class);
    target.tvTitleTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTitleTransactionFee, "field 'tvTitleTransactionFee'", TextView.class);
    target.tvDriverDeduc = Utils.findRequiredViewAsType(source, R.id.tvDriverDeduc, "field 'tvDriverDeduc'", TextView.class);
    target.tvTotalNet = Utils.findRequiredViewAsType(source, R.id.tvTotalNet, "field 'tvTotalNet'", TextView.class);
    target.tvTitleDeduc = Utils.findRequiredViewAsType(source, R.id.tvTitleDeduc, "field 'tvTitleDeduc'", TextView.class);
    target.tvTotalEarnings = Utils.findRequiredViewAsType(source, R.id.tvTotalEarnings, "field 'tvTotalEarnings'", TextView.class);
    target.tvTitleReferralEarning = Utils.findRequiredViewAsType(source, R.id.tvTitleReferralEarning, "field 'tvTitleReferralEarning'", TextView.class);
    // tvBookingDetails and, below, tvReceipt are bound only for clicks; the fragment has no field
    // for either.
    view = Utils.findRequiredView(source, R.id.tvBookingDetails, "method 'onBookingDetailsClick'");
    view2131296866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBookingDetailsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvReceipt, "method 'onReceiptClick'");
    view2131297018 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReceiptClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportFragment target = this.target;
    // A second call finds target already null and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the field writes, so the binding counts as cleared even if a later
    // step throws.
    this.target = null;

    target.swipe_refresh_list = null;
    target.tvWhatDate = null;
    target.tvTotalNetEarnings = null;
    target.tvReferralEarnings = null;
    target.viewAboveSettlement = null;
    target.tvSettlement = null;
    target.llHidePrice = null;
    target.spnCurrencies = null;
    target.tvReferral = null;
    target.viewReferral = null;
    target.tvTotalRides = null;
    target.tvTotalRidesPayment = null;
    target.tvTotalTips = null;
    target.tvGrossEarnings = null;
    target.tvCashReceived = null;
    target.tvTitleCashReceived = null;
    target.tvTransactionFee = null;
    target.tvTitleTransactionFee = null;
    target.tvDriverDeduc = null;
    target.tvTotalNet = null;
    target.tvTitleDeduc = null;
    target.tvTotalEarnings = null;
    target.tvTitleReferralEarning = null;

    // Detaching the listeners drops the anonymous classes' captured references to the fragment, so
    // these views no longer keep it reachable.
    view2131297036.setOnClickListener(null);
    view2131297036 = null;
    view2131297020.setOnClickListener(null);
    view2131297020 = null;
    view2131296866.setOnClickListener(null);
    view2131296866 = null;
    view2131297018.setOnClickListener(null);
    view2131297018 = null;
  }
}
