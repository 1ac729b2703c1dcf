/*
 * Wires the views of a HardwareMeterFragment layout into its fields and sends clicks on the
 * connect button to onHWConnectClick; unbind reverses that. The constructor must run after the
 * layout is inflated, because each lookup throws if its id is missing, and unbind may run only
 * once per binding.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class HardwareMeterFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as spent.
   */
  private HardwareMeterFragment target;

  /**
   * Kept only so unbind can detach the click listener from the same view it was set on.
   */
  private View viewBtnHWConnect;

  @UiThread
  public HardwareMeterFragment_ViewBinding(final HardwareMeterFragment target, View source) {
    this.target = target;

    View view;
    target.tvHWStatus = Utils.findRequiredViewAsType(source, R.id.tvHWStatus, "field 'tvHWStatus'", TextView.class);
    // One lookup serves both the field and the click handler, so the error description names both.
    view = Utils.findRequiredView(source, R.id.btnHWConnect, "field 'btnHWConnect' and method 'onHWConnectClick'");
    target.btnHWConnect = Utils.castView(view, R.id.btnHWConnect, "field 'btnHWConnect'", TextView.class);
    viewBtnHWConnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHWConnectClick();
      }
    });
    target.grHardware = Utils.findRequiredViewAsType(source, R.id.radio_hw, "field 'grHardware'", RadioGroup.class);
    target.rdPulsar = Utils.findRequiredViewAsType(source, R.id.radio_pulsar, "field 'rdPulsar'", RadioButton.class);
    target.rdGalsaren700 = Utils.findRequiredViewAsType(source, R.id.radio_galsaren700, "field 'rdGalsaren700'", RadioButton.class);
    target.rdGalsaren620 = Utils.findRequiredViewAsType(source, R.id.radio_galsaren620, "field 'rdGalsaren620'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HardwareMeterFragment target = this.target;
    // A second unbind call fails here instead of working on views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHWStatus = null;
    target.btnHWConnect = null;
    target.grHardware = null;
    target.rdPulsar = null;
    target.rdGalsaren700 = null;
    target.rdGalsaren620 = null;

    // Removing the listener drops the anonymous listener's reference to the fragment.
    viewBtnHWConnect.setOnClickListener(null);
    viewBtnHWConnect = null;
  }
}
