/*
 * Attaches SelectCarActivity's two button clicks, select car and location, to its handler methods,
 * and detaches them on unbind; it sets no fields on the activity. The one-argument constructor
 * binds against the window's decor view, so it must run after the content view is set.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class SelectCarActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes a second unbind throw.
   */
  private SelectCarActivity target;

  private View viewBtnSelectCar;

  private View viewBtnLocation;

  @UiThread
  public SelectCarActivity_ViewBinding(SelectCarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectCarActivity_ViewBinding(final SelectCarActivity target, View source) {
    this.target = target;

    View view;
    // Found only to carry the listener; the activity keeps no field for this view.
    view = Utils.findRequiredView(source, R.id.btnSelectCar, "method 'onSelectCarClick'");
    viewBtnSelectCar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    viewBtnLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching drops the anonymous listeners' references to the activity.
    viewBtnSelectCar.setOnClickListener(null);
    viewBtnSelectCar = null;
    viewBtnLocation.setOnClickListener(null);
    viewBtnLocation = null;
  }
}
