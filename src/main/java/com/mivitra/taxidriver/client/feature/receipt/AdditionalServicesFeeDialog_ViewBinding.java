/*
 * Binds the fee dialog's list view into its field, so a layout without lvAddiFees fails here. Only
 * the two-argument constructor exists, because the caller passes the inflated view as the root.
 * unbind clears the field and refuses a second call.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class AdditionalServicesFeeDialog_ViewBinding implements Unbinder {
  private AdditionalServicesFeeDialog target;

  @UiThread
  public AdditionalServicesFeeDialog_ViewBinding(AdditionalServicesFeeDialog target, View source) {
    this.target = target;

    target.lvAddiFees = Utils.findRequiredViewAsType(source, R.id.lvAddiFees, "field 'lvAddiFees'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdditionalServicesFeeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvAddiFees = null;
  }
}
