/*
 * Binds the navigation-mode screen's radio group and its two buttons into the activity's fields
 * and clears them again on unbind.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class SettingNavigatorActivity_ViewBinding implements Unbinder {
  private SettingNavigatorActivity target;

  @UiThread
  public SettingNavigatorActivity_ViewBinding(SettingNavigatorActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must be set
    // before this runs or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingNavigatorActivity_ViewBinding(SettingNavigatorActivity target, View source) {
    this.target = target;

    target.rdgMode = Utils.findRequiredViewAsType(source, R.id.rdgMode, "field 'rdgMode'", RadioGroup.class);
    target.rdbManual = Utils.findRequiredViewAsType(source, R.id.rdbManual, "field 'rdbManual'", RadioButton.class);
    target.rdbAuto = Utils.findRequiredViewAsType(source, R.id.rdbAuto, "field 'rdbAuto'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingNavigatorActivity target = this.target;
    // A second call throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rdgMode = null;
    target.rdbManual = null;
    target.rdbAuto = null;
  }
}
