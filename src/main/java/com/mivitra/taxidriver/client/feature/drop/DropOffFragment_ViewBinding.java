/*
 * Connects a DropOffFragment to its layout: the constructor looks up each required view in the
 * source view, assigns it to the fragment's fields, and attaches debounced click listeners that
 * forward taps to the fragment's handler methods, while unbind reverses this. The five clickable
 * views are also kept in this object's own fields, so unbind can detach their listeners after the
 * fragment's fields are cleared. Unbind may run only once, since a second call throws.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class DropOffFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is what marks the binding as
   * released.
   */
  private DropOffFragment target;

  /**
   * Held here because btnSOS is bound only for its click handler and has no fragment field, so
   * unbind needs this reference to remove the listener.
   */
  private View viewSOS;

  private View viewEditExtraDestination;

  private View viewNavigatorDropOff;

  private View viewDropOff;

  private View viewEditToDrop;

  @UiThread
  public DropOffFragment_ViewBinding(final DropOffFragment target, View source) {
    this.target = target;

    // Reused for each clickable view so that one lookup can both fill a fragment field and
    // register a listener.
    View view;
    // Each lookup throws, naming the field from the description string, if the id is absent from
    // the layout or the view has another type, so a layout change that drops or retypes a view
    // fails here at bind time.
    target.tvAddressFromPickUp = Utils.findRequiredViewAsType(source, R.id.tvAddressFromPickUp, "field 'tvAddressFromPickUp'", TextView.class);
    target.tvAddressToPickUp = Utils.findRequiredViewAsType(source, R.id.tvAddressToPickUp, "field 'tvAddressToPickUp'", TextView.class);
    target.tvHourlyRate = Utils.findRequiredViewAsType(source, R.id.tvHourlyRate, "field 'tvHourlyRate'", TextView.class);
    target.tvEstimateDrop = Utils.findRequiredViewAsType(source, R.id.tvEstimateDrop, "field 'tvEstimateDrop'", TextView.class);
    target.tvDurationNM = Utils.findRequiredViewAsType(source, R.id.tvDurationNM, "field 'tvDurationNM'", Chronometer.class);
    // The view for tvEditToDrop goes both into the fragment field mEditToDrop and into
    // viewEditToDrop; the second copy lets unbind reach the view after the fragment field is
    // nulled.
    view = Utils.findRequiredView(source, R.id.tvEditToDrop, "field 'mEditToDrop' and method 'onEditTo'");
    target.mEditToDrop = view;
    viewEditToDrop = view;
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a rapid double
    // tap does not run onEditTo twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditTo();
      }
    });
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);
    target.imvAffiliateBook = Utils.findRequiredViewAsType(source, R.id.imvAffiliateBook, "field 'imvAffiliateBook'", ImageView.class);
    target.imvRideSharing = Utils.findRequiredViewAsType(source, R.id.imvRideSharing, "field 'imvRideSharing'", ImageView.class);
    target.ic_ex_des = Utils.findRequiredViewAsType(source, R.id.ic_ex_des, "field 'ic_ex_des'", ImageView.class);
    target.tvAddlDropOff = Utils.findRequiredViewAsType(source, R.id.tvAddlDropOff, "field 'tvAddlDropOff'", TextView.class);
    target.rlExtraDes = Utils.findRequiredView(source, R.id.rlExtraDes, "field 'rlExtraDes'");
    target.tvAddressExtraDestination = Utils.findRequiredViewAsType(source, R.id.tvAddressExtraDestination, "field 'tvAddressExtraDestination'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvEditExtraDestination, "field 'tvEditExtraDestination' and method 'onEditExtraTo'");
    target.tvEditExtraDestination = view;
    viewEditExtraDestination = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditExtraTo();
      }
    });
    // The layout id llSOS is bound to the fragment field rlSOS and typed as LinearLayout; only the
    // id matters to the lookup.
    target.rlSOS = Utils.findRequiredViewAsType(source, R.id.llSOS, "field 'rlSOS'", LinearLayout.class);
    // The SOS, navigator and drop-off buttons are bound for clicks only, with no fragment field,
    // so only this object holds them.
    view = Utils.findRequiredView(source, R.id.btnSOS, "method 'onSOSClick'");
    viewSOS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSOSClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNavigatorDropOff, "method 'onNavigatorDropOffClick'");
    viewNavigatorDropOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavigatorDropOffClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDropOff, "method 'onDropOffClick'");
    viewDropOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDropOffClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DropOffFragment target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on view fields
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding counts as released even if a later step in this method fails.
    this.target = null;

    target.tvAddressFromPickUp = null;
    target.tvAddressToPickUp = null;
    target.tvHourlyRate = null;
    target.tvEstimateDrop = null;
    target.tvDurationNM = null;
    target.mEditToDrop = null;
    target.tvDiscount = null;
    target.imvAffiliateBook = null;
    target.imvRideSharing = null;
    target.ic_ex_des = null;
    target.tvAddlDropOff = null;
    target.rlExtraDes = null;
    target.tvAddressExtraDestination = null;
    target.tvEditExtraDestination = null;
    target.rlSOS = null;

    // Removing the listeners stops the views from holding the anonymous listeners, each of which
    // captures the fragment.
    viewEditToDrop.setOnClickListener(null);
    viewEditToDrop = null;
    viewEditExtraDestination.setOnClickListener(null);
    viewEditExtraDestination = null;
    viewSOS.setOnClickListener(null);
    viewSOS = null;
    viewNavigatorDropOff.setOnClickListener(null);
    viewNavigatorDropOff = null;
    viewDropOff.setOnClickListener(null);
    viewDropOff = null;
  }
}
