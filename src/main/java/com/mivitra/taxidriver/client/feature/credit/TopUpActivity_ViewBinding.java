/*
 * Wires TopUpActivity's views and handlers: it fills the bound fields, forwards every text change
 * in edtAmount to onAmountChange, and routes btnNext clicks to onNextClick through a debouncing
 * listener. It keeps the amount view, its watcher and the button view so unbind can detach exactly
 * the listeners it added, and then clear the fields.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class TopUpActivity_ViewBinding implements Unbinder {
  private TopUpActivity target;

  private View amountView;
  private TextWatcher amountTextWatcher;
  private View nextButtonView;

  @UiThread
  public TopUpActivity_ViewBinding(TopUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopUpActivity_ViewBinding(final TopUpActivity target, View source) {
    this.target = target;

    View view;
    target.mSpnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'mSpnCurrencies'", Spinner.class);
    target.spnZone = Utils.findRequiredViewAsType(source, R.id.spnZone, "field 'spnZone'", Spinner.class);
    // The same view is used both as the edtAmount field and as the source of onAmountChange, so it
    // is looked up once and cast afterwards.
    view = Utils.findRequiredView(source, R.id.edtAmount, "field 'edtAmount' and method 'onAmountChange'");
    target.edtAmount = Utils.castView(view, R.id.edtAmount, "field 'edtAmount'", EditText.class);
    amountView = view;
    // Only onTextChanged forwards anything, so the amount is checked again on every keystroke,
    // including deletions down to empty text.
    amountTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onAmountChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(amountTextWatcher);
    target.llZone = Utils.findRequiredView(source, R.id.llZone, "field 'llZone'");
    target.tvMinimumTopup = Utils.findRequiredViewAsType(source, R.id.tvMinimumTopup, "field 'tvMinimumTopup'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNextClick'");
    nextButtonView = view;
    // DebouncingOnClickListener from Butter Knife drops quick repeated taps, so a double tap on
    // Next is unlikely to fetch the card list twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TopUpActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpnCurrencies = null;
    target.spnZone = null;
    target.edtAmount = null;
    target.llZone = null;
    target.tvMinimumTopup = null;

    ((TextView) amountView).removeTextChangedListener(amountTextWatcher);
    amountTextWatcher = null;
    amountView = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
