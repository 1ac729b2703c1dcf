/*
 * Connects PaymentCompletedActivity's fields and click handlers to its layout. The constructor
 * looks up each view in the given root, assigns it to the activity's field and wires the print,
 * signature and done buttons to debounced click listeners. It keeps those three views so unbind()
 * can detach their listeners and null every field. Each instance can be unbound once.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class PaymentCompletedActivity_ViewBinding implements Unbinder {
  private PaymentCompletedActivity target;

  private View printView;
  private View signatureView;
  private View doneView;

  @UiThread
  public PaymentCompletedActivity_ViewBinding(PaymentCompletedActivity target) {
    // Uses the activity's window decor view as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentCompletedActivity_ViewBinding(final PaymentCompletedActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is of another type, so every
    // listed id must exist in the layout.
    target.tvPaymentMethod = Utils.findRequiredViewAsType(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    // btnPrint is both a field and a click target, so it is looked up once as a View and then
    // cast, letting the same view get the listener.
    view = Utils.findRequiredView(source, R.id.btnPrint, "field 'btnPrint' and method 'onPrintClick'");
    target.btnPrint = Utils.castView(view, R.id.btnPrint, "field 'btnPrint'", Button.class);
    printView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintClick();
      }
    });
    target.llRateDriver = Utils.findRequiredViewAsType(source, R.id.llRateDriver, "field 'llRateDriver'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnTravelerSignature, "field 'btnTravelerSignature' and method 'onSignatureClick'");
    target.btnTravelerSignature = Utils.castView(view, R.id.btnTravelerSignature, "field 'btnTravelerSignature'", Button.class);
    signatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignatureClick();
      }
    });
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgLike, "field 'mRadioGroup'", RadioGroup.class);
    target.edtComment = Utils.findRequiredViewAsType(source, R.id.edtComment, "field 'edtComment'", EditText.class);
    target.tvTotalCollected = Utils.findRequiredViewAsType(source, R.id.tvTotalCollected, "field 'tvTotalCollected'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tvDes, "field 'tvDes'", TextView.class);
    // btnDone has no field, only a handler, so just the view is kept for unbind().
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onDoneClick'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentCompletedActivity target = this.target;
    // target is nulled on the first call, so a second unbind() throws here instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPaymentMethod = null;
    target.tvTotal = null;
    target.btnPrint = null;
    target.llRateDriver = null;
    target.btnTravelerSignature = null;
    target.mRadioGroup = null;
    target.edtComment = null;
    target.tvTotalCollected = null;
    target.tvDes = null;

    // Removing the listeners drops their references to the activity through target.
    printView.setOnClickListener(null);
    printView = null;
    signatureView.setOnClickListener(null);
    signatureView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
