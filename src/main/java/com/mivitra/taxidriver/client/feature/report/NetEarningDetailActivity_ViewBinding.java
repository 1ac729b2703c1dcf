/*
 * Connects NetEarningDetailActivity's eleven TextView fields to views in its layout, and clears
 * them again. The one-argument constructor searches the activity window's decor view, so it must
 * run after the content view is set. The two-argument form accepts any root view. Each lookup uses
 * the view id and the expected type, and the description string names the field in the error
 * raised when the view is missing or has another type.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class NetEarningDetailActivity_ViewBinding implements Unbinder {
  private NetEarningDetailActivity target;

  @UiThread
  public NetEarningDetailActivity_ViewBinding(NetEarningDetailActivity target) {
    // The decor view is used as the root, so every id below must exist somewhere in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NetEarningDetailActivity_ViewBinding(NetEarningDetailActivity target, View source) {
    this.target = target;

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
  }

  /**
   * unbind clears target before anything else, so a second call throws IllegalStateException. It
   * then nulls every bound field, leaving the activity with no view references.
   */
  @Override
  @CallSuper
  public void unbind() {
    NetEarningDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
  }
}
