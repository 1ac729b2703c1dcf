/*
 * Connects ReferralFragment's annotated fields and handlers to the views of its layout. The
 * constructor finds each required view in the source view, assigns it to the fragment field, and
 * attaches click listeners that call the matching fragment method. A text watcher forwards edits
 * of the code field to onCodeChange. The extra view fields keep every view that got a listener, so
 * that unbind can detach them. unbind may run only once, and afterwards the fragment's view fields
 * are null.
 */
package com.mivitra.taxidriver.client.feature.referral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class ReferralFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which also marks the binding as cleared.
   */
  private ReferralFragment target;

  /**
   * Views holding listeners, kept only so unbind can remove those listeners.
   */
  private View view2131296879;

  private View view2131297028;

  private View view2131296869;

  private View view2131296924;

  private View view2131297037;

  private View view2131296443;

  /**
   * Kept so this exact watcher instance can be removed from the code field.
   */
  private TextWatcher view2131296443TextWatcher;

  private View view2131296352;

  @UiThread
  public ReferralFragment_ViewBinding(final ReferralFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the id is missing from the
    // layout or has another type.
    target.imvQRCode = Utils.findRequiredViewAsType(source, R.id.imvQRCode, "field 'imvQRCode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tvCopy, "field 'tvCopy' and method 'onCopyClick'");
    target.tvCopy = Utils.castView(view, R.id.tvCopy, "field 'tvCopy'", TextView.class);
    view2131296879 = view;
    // Butter Knife's debouncing listener forwards the tap to onCopyClick and drops repeat clicks
    // that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'onEditReferralCode'");
    target.tvSave = Utils.castView(view, R.id.tvSave, "field 'tvSave'", TextView.class);
    view2131297028 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditReferralCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onCancelClick'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    view2131296869 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEditCode, "field 'tvEditCode' and method 'onEditCodeClick'");
    target.tvEditCode = Utils.castView(view, R.id.tvEditCode, "field 'tvEditCode'", TextView.class);
    view2131296924 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvShare, "field 'tvShare' and method 'onShareClick'");
    target.tvShare = Utils.castView(view, R.id.tvShare, "field 'tvShare'", TextView.class);
    view2131297037 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edtCode, "field 'edtCode' and method 'onCodeChange'");
    target.edtCode = Utils.castView(view, R.id.edtCode, "field 'edtCode'", EditText.class);
    view2131296443 = view;
    // Only onTextChanged forwards, so onCodeChange also runs when the fragment itself calls
    // setText.
    view2131296443TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onCodeChange(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296443TextWatcher);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    // btnSave gets no field on the fragment; only its click is bound, to saveImage.
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'saveImage'");
    view2131296352 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveImage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment fields drops its references to views that are being destroyed.
    target.imvQRCode = null;
    target.tvCopy = null;
    target.tvSave = null;
    target.tvCancel = null;
    target.tvEditCode = null;
    target.tvShare = null;
    target.edtCode = null;
    target.tvDescription = null;

    view2131296879.setOnClickListener(null);
    view2131296879 = null;
    view2131297028.setOnClickListener(null);
    view2131297028 = null;
    view2131296869.setOnClickListener(null);
    view2131296869 = null;
    view2131296924.setOnClickListener(null);
    view2131296924 = null;
    view2131297037.setOnClickListener(null);
    view2131297037 = null;
    ((TextView) view2131296443).removeTextChangedListener(view2131296443TextWatcher);
    view2131296443TextWatcher = null;
    view2131296443 = null;

    view2131296352.setOnClickListener(null);
    view2131296352 = null;
  }
}
