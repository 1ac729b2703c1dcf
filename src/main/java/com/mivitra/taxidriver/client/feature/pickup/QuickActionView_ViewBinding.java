/*
 * Binds a QuickActionView. It stores the required no-show container in the view's field and hooks
 * debounced click listeners on btnNoShow and btnCancel to the view's handler methods. Both button
 * references are kept so unbind can detach the listeners. unbind clears the field and both
 * listeners.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class QuickActionView_ViewBinding implements Unbinder {
  private QuickActionView target;

  private View noShowView;
  private View cancelView;

  @UiThread
  public QuickActionView_ViewBinding(QuickActionView target) {
    // Passes the view as both target and source, so lookups search the view's own children,
    // matching ButterKnife.bind(this, this) in QuickActionView.
    this(target, target);
  }

  @UiThread
  public QuickActionView_ViewBinding(final QuickActionView target, View source) {
    this.target = target;

    View view;
    target.containNoShow = Utils.findRequiredView(source, R.id.containNoShow, "field 'containNoShow'");
    view = Utils.findRequiredView(source, R.id.btnNoShow, "method 'onNoShowClick'");
    noShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoShowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickActionView target = this.target;
    // Because the first unbind nulls target, any later call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containNoShow = null;

    noShowView.setOnClickListener(null);
    noShowView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
