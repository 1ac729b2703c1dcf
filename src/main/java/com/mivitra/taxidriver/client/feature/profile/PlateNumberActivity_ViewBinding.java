/*
 * Connects PlateNumberActivity's lvPlateNumber field to the ListView with id lvPlateNumber, taking
 * the view tree from the window's decor view when no source view is given. unbind clears both the
 * field and the stored target, so a second unbind throws IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class PlateNumberActivity_ViewBinding implements Unbinder {
  private PlateNumberActivity target;

  @UiThread
  public PlateNumberActivity_ViewBinding(PlateNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlateNumberActivity_ViewBinding(PlateNumberActivity target, View source) {
    this.target = target;

    target.lvPlateNumber = Utils.findRequiredViewAsType(source, R.id.lvPlateNumber, "field 'lvPlateNumber'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlateNumberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvPlateNumber = null;
  }
}
