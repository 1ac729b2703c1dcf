/*
 * Connects a FleetCodeActivity to its layout. The constructor binds the input, the city label and
 * the main layout as fields. The city row and the fleet label are bound both as fields and as
 * click targets, and the continue button is wired to OnContinueClick. Each clickable view is also
 * kept here so that unbind can remove its listener. unbind clears the activity's fields, and
 * calling it twice throws IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class FleetCodeActivity_ViewBinding implements Unbinder {
  private FleetCodeActivity target;

  private View tvSelectCityView;
  private View tvSelectFleetView;
  private View btnContinueFleetView;

  @UiThread
  public FleetCodeActivity_ViewBinding(FleetCodeActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FleetCodeActivity_ViewBinding(final FleetCodeActivity target, View source) {
    this.target = target;

    View view;
    target.edtFleetCode = Utils.findRequiredViewAsType(source, R.id.edtFleetCode, "field 'edtFleetCode'", EditText.class);
    target.tvCitySelected = Utils.findRequiredViewAsType(source, R.id.tvCitySelected, "field 'tvCitySelected'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    // The view is found once, then cast to RelativeLayout for the field and given the listener; if
    // it is missing, the error message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.tvSelectCity, "field 'tvSelectCity' and method 'onSelectCityClick'");
    target.tvSelectCity = Utils.castView(view, R.id.tvSelectCity, "field 'tvSelectCity'", RelativeLayout.class);
    tvSelectCityView = view;
    // Debounced, so a rapid second tap does not open a second city dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectCityClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelectFleet, "field 'tvSelectFleet' and method 'onSelectFleetClick'");
    target.tvSelectFleet = Utils.castView(view, R.id.tvSelectFleet, "field 'tvSelectFleet'", TextView.class);
    tvSelectFleetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectFleetClick();
      }
    });
    // The continue button has no field in the activity, so only this binding holds it.
    view = Utils.findRequiredView(source, R.id.btnContinueFleet, "method 'OnContinueClick'");
    btnContinueFleetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FleetCodeActivity target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFleetCode = null;
    target.tvCitySelected = null;
    target.llMain = null;
    target.tvSelectCity = null;
    target.tvSelectFleet = null;

    // Removing the listeners drops the anonymous classes that capture target.
    tvSelectCityView.setOnClickListener(null);
    tvSelectCityView = null;
    tvSelectFleetView.setOnClickListener(null);
    tvSelectFleetView = null;
    btnContinueFleetView.setOnClickListener(null);
    btnContinueFleetView = null;
  }
}
