/*
 * Butter Knife binding that finds tvFullName in the activity's view tree, assigns it to the
 * target's field, and clears the field again on unbind.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class MeetGreatActivity_ViewBinding implements Unbinder {
  private MeetGreatActivity target;

  @UiThread
  public MeetGreatActivity_ViewBinding(MeetGreatActivity target) {
    // Binds against the window's decor view, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetGreatActivity_ViewBinding(MeetGreatActivity target, View source) {
    this.target = target;

    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetGreatActivity target = this.target;
    // A second unbind throws, because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFullName = null;
  }
}
