/*
 * Connects the agreement screen's Agree, Send-email and Decline views to the activity's click
 * handlers through debouncing listeners. Each view is kept so that unbind can detach its listener.
 * Build the binding after the layout is set; unbind may run only once.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class AgreementActivity_ViewBinding implements Unbinder {
  private AgreementActivity target;

  private View agreeView;
  private View sendEmailView;
  private View declineView;

  @UiThread
  public AgreementActivity_ViewBinding(AgreementActivity target) {
    // Searches from the window decor view, so all three ids must exist in the activity's current
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgreementActivity_ViewBinding(final AgreementActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing instead of returning null, and the description
    // string goes into that error message.
    view = Utils.findRequiredView(source, R.id.btnAgree, "method 'onAgreeClick'");
    agreeView = view;
    // The debouncing listener drops a click that arrives right after another one, so a quick
    // double tap on Agree sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAgreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSendEmail, "method 'onSendMail'");
    sendEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDecline, "method 'onDeclineClick'");
    declineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclineClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulls target first so that a second unbind hits the null check. Each listener is then
    // removed, so the views no longer reference the activity.
    this.target = null;

    agreeView.setOnClickListener(null);
    agreeView = null;
    sendEmailView.setOnClickListener(null);
    sendEmailView = null;
    declineView.setOnClickListener(null);
    declineView = null;
  }
}
