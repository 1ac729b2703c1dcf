/*
 * Wires a ReceiptPendingDialog to its layout. The constructor finds each required view under
 * source and stores it in the dialog's fields. It attaches listeners that forward editor actions,
 * focus changes, text edits, checkbox toggles and clicks to the dialog's handler methods. The
 * views that carry listeners are also kept in this object's own fields, along with the two text
 * watchers, so that unbind can later detach exactly those listeners. Construction and unbind must
 * each run once, in that order, and unbind clears both the dialog's view fields and every
 * listener.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class ReceiptPendingDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound; unbind sets it to null and uses that null to detect a second call.
   */
  private ReceiptPendingDialog target;

  private View view2131296451;

  /**
   * Kept because removeTextChangedListener needs the same watcher instance that was added; a new
   * instance would leave the original one attached.
   */
  private TextWatcher view2131296451TextWatcher;

  private View view2131296385;

  private View view2131296456;

  private TextWatcher view2131296456TextWatcher;

  private View view2131296556;

  /**
   * Must run on the UI thread. Each findRequired lookup throws if source lacks the id, and
   * castView throws if the view is not of the requested type; the quoted description goes into
   * that error message.
   */
  @UiThread
  public ReceiptPendingDialog_ViewBinding(final ReceiptPendingDialog target, View source) {
    this.target = target;

    View view;
    target.llRushHour = Utils.findRequiredViewAsType(source, R.id.llRushHour, "field 'llRushHour'", LinearLayout.class);
    target.llHeavyTraffic = Utils.findRequiredViewAsType(source, R.id.llHeavyTraffic, "field 'llHeavyTraffic'", LinearLayout.class);
    target.llOthersFee = Utils.findRequiredViewAsType(source, R.id.llOthersFee, "field 'llOthersFee'", LinearLayout.class);
    // One view serves the field and three handlers, so it is looked up once and then cast, rather
    // than fetched with a typed lookup.
    view = Utils.findRequiredView(source, R.id.edtFare, "field 'edtFare', method 'FareAction', method 'onFareFocusChange', and method 'onFareTextChanged'");
    target.edtFare = Utils.castView(view, R.id.edtFare, "field 'edtFare'", EditText.class);
    view2131296451 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The boolean from FareAction becomes the editor's answer to whether the action id p1,
        // such as the keyboard's done action, was consumed.
        return target.FareAction(p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFareFocusChange(p1);
      }
    });
    view2131296451TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Fires on every change to the fare text, including text set from code, not just on
        // typing.
        target.onFareTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296451TextWatcher);
    target.tvRushHour = Utils.findRequiredViewAsType(source, R.id.tvRushHour, "field 'tvRushHour'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic' and method 'onHeavyTrafficChecked'");
    target.chbHeavyTraffic = Utils.castView(view, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic'", CheckBox.class);
    view2131296385 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The checked state p1 is not passed on, so the handler must read chbHeavyTraffic itself
        // to know the new state.
        target.onHeavyTrafficChecked();
      }
    });
    target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edtOtherFee, "field 'edtOtherFee', method 'OtherAction', method 'onOtherFocusChange', and method 'onOtherTextChanged'");
    target.edtOtherFee = Utils.castView(view, R.id.edtOtherFee, "field 'edtOtherFee'", EditText.class);
    view2131296456 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.OtherAction(p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onOtherFocusChange(p1);
      }
    });
    view2131296456TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOtherTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296456TextWatcher);
    target.edtOtherFeeDetail = Utils.findRequiredViewAsType(source, R.id.edtOtherFeeDetail, "field 'edtOtherFeeDetail'", EditText.class);
    target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
    target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
    target.view5 = Utils.findRequiredView(source, R.id.view5, "field 'view5'");
    target.view6 = Utils.findRequiredView(source, R.id.view6, "field 'view6'");
    view = Utils.findRequiredView(source, R.id.llAddlServices, "field 'llAddServices' and method 'onAdditionalClick'");
    target.llAddServices = Utils.castView(view, R.id.llAddlServices, "field 'llAddServices'", LinearLayout.class);
    view2131296556 = view;
    // The debouncing listener drops further clicks that arrive before it re-enables on a later
    // main-thread pass, so a quick double tap calls onAdditionalClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdditionalClick();
      }
    });
    target.view8 = Utils.findRequiredView(source, R.id.view8, "field 'view8'");
    target.tvAddServicesFee = Utils.findRequiredViewAsType(source, R.id.tvAddlServicesFee, "field 'tvAddServicesFee'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptPendingDialog target = this.target;
    // Nulling target before anything else makes a second unbind fail here, instead of touching
    // views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llRushHour = null;
    target.llHeavyTraffic = null;
    target.llOthersFee = null;
    target.edtFare = null;
    target.tvRushHour = null;
    target.tvSubTotal = null;
    target.chbHeavyTraffic = null;
    target.tvSubTotalMinimum = null;
    target.edtOtherFee = null;
    target.edtOtherFeeDetail = null;
    target.view3 = null;
    target.view4 = null;
    target.view5 = null;
    target.view6 = null;
    target.llAddServices = null;
    target.view8 = null;
    target.tvAddServicesFee = null;

    ((TextView) view2131296451).setOnEditorActionListener(null);
    view2131296451.setOnFocusChangeListener(null);
    ((TextView) view2131296451).removeTextChangedListener(view2131296451TextWatcher);
    view2131296451TextWatcher = null;
    view2131296451 = null;
    ((CompoundButton) view2131296385).setOnCheckedChangeListener(null);
    view2131296385 = null;
    ((TextView) view2131296456).setOnEditorActionListener(null);
    view2131296456.setOnFocusChangeListener(null);
    ((TextView) view2131296456).removeTextChangedListener(view2131296456TextWatcher);
    view2131296456TextWatcher = null;
    view2131296456 = null;
    view2131296556.setOnClickListener(null);
    view2131296556 = null;
  }
}
