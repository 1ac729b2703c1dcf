/*
 * Wires a PickUpFragment to its layout: the constructor looks up each required view under the
 * given root, stores it in the fragment's fields, and attaches debounced click listeners that
 * forward to the fragment's handler methods. The seven clickable views are also kept in private
 * fields so that unbind can detach their listeners later. unbind runs after the constructor and
 * clears every fragment field set here along with those listeners. A second call to unbind throws
 * IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class PickUpFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the bindings; it is set to null by unbind, which is how a repeated unbind
   * is detected.
   */
  private PickUpFragment target;

  /**
   * Views kept only so unbind can remove their listeners; navigation, call, message and pick-up
   * are not stored in the fragment, so these fields are the only references to those four.
   */
  private View viewArrived;
  private View viewFlightInfo;
  private View viewStartTrip;
  private View viewNavigation;
  private View viewCall;
  private View viewMessage;
  private View viewPickUp;

  @UiThread
  public PickUpFragment_ViewBinding(final PickUpFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the field and method in that error, so a layout missing btnArrived fails here at bind time
    // rather than on first use.
    view = Utils.findRequiredView(source, R.id.btnArrived, "field 'mButtonArrived' and method 'onArrivedClick'");
    // castView checks that the view found is a Button before it is assigned to the typed field.
    target.mButtonArrived = Utils.castView(view, R.id.btnArrived, "field 'mButtonArrived'", Button.class);
    viewArrived = view;
    // The debouncing listener ignores clicks that come in rapid succession, so a quick double tap
    // reaches onArrivedClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArrivedClick();
      }
    });
    target.mCustomerNameView = Utils.findRequiredViewAsType(source, R.id.tvCustomerName, "field 'mCustomerNameView'", TextView.class);
    target.mTimePickUpView = Utils.findRequiredViewAsType(source, R.id.tvTimePickUp, "field 'mTimePickUpView'", TextView.class);
    target.mNoteView = Utils.findRequiredViewAsType(source, R.id.tvNote, "field 'mNoteView'", TextView.class);
    target.tvAddlPickup = Utils.findRequiredViewAsType(source, R.id.tvAddlPickup, "field 'tvAddlPickup'", TextView.class);
    target.mMeetGreetView = Utils.findRequiredViewAsType(source, R.id.tvMeetGreet, "field 'mMeetGreetView'", TextView.class);
    target.mHourlyView = Utils.findRequiredViewAsType(source, R.id.tvHourly, "field 'mHourlyView'", TextView.class);
    target.mAddressFromView = Utils.findRequiredViewAsType(source, R.id.tvAddressFrom, "field 'mAddressFromView'", TextView.class);
    target.mFlightView = Utils.findRequiredViewAsType(source, R.id.tvFlightInfo, "field 'mFlightView'", TextView.class);
    target.llFlightInfo = Utils.findRequiredViewAsType(source, R.id.llFlightInfo, "field 'llFlightInfo'", LinearLayout.class);
    target.mContainPickUpView = Utils.findRequiredViewAsType(source, R.id.containPickUp, "field 'mContainPickUpView'", LinearLayout.class);
    // containMsg and containCall are stored as plain View with no type check; they are different
    // views from btnMessage and btnCall, which carry the click handlers further down.
    target.mButtonMessage = Utils.findRequiredView(source, R.id.containMsg, "field 'mButtonMessage'");
    target.mButtonCall = Utils.findRequiredView(source, R.id.containCall, "field 'mButtonCall'");
    // imvInfo is both a field and a click target, and it is stored as a plain View without a cast.
    view = Utils.findRequiredView(source, R.id.imvInfo, "field 'imvInfo' and method 'onFlightInfoClick'");
    target.imvInfo = view;
    viewFlightInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlightInfoClick();
      }
    });
    target.tvEstimatePickUp = Utils.findRequiredViewAsType(source, R.id.tvEstimatePickUp, "field 'tvEstimatePickUp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startTrip, "field 'startTrip' and method 'onStartTripClick'");
    target.startTrip = Utils.castView(view, R.id.startTrip, "field 'startTrip'", Button.class);
    viewStartTrip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartTripClick();
      }
    });
    target.draw_affiliate = Utils.findRequiredViewAsType(source, R.id.drawable_affiliate, "field 'draw_affiliate'", ImageView.class);
    target.drawable_ride_sharing = Utils.findRequiredViewAsType(source, R.id.drawable_ride_sharing, "field 'drawable_ride_sharing'", ImageView.class);
    target.llDestination = Utils.findRequiredViewAsType(source, R.id.llDestination, "field 'llDestination'", LinearLayout.class);
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tvTo, "field 'tvTo'", TextView.class);
    target.tvAddressDestination = Utils.findRequiredViewAsType(source, R.id.tvAddressDestination, "field 'tvAddressDestination'", TextView.class);
    target.tvAddressExtraDestination = Utils.findRequiredViewAsType(source, R.id.tvAddressExtraDestination, "field 'tvAddressExtraDestination'", TextView.class);
    target.ic_ex_des = Utils.findRequiredViewAsType(source, R.id.ic_ex_des, "field 'ic_ex_des'", ImageView.class);
    // For btnNavigation and the three buttons after it only the handler method is bound, so the
    // fragment reaches those views only through the callbacks.
    view = Utils.findRequiredView(source, R.id.btnNavigation, "method 'onNavigationClick'");
    viewNavigation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCall, "method 'onCallClick'");
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessage, "method 'onMessagesClick'");
    viewMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessagesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPickUp, "method 'onPickUpClick'");
    viewPickUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickUpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local before clearing this.target lets the rest of the method clear the
    // fragment while the binding already reports itself cleared.
    PickUpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's references to the view hierarchy, so the views can
    // be freed while the fragment lives on; fragment code that reads them after unbind sees null.
    target.mButtonArrived = null;
    target.mCustomerNameView = null;
    target.mTimePickUpView = null;
    target.mNoteView = null;
    target.tvAddlPickup = null;
    target.mMeetGreetView = null;
    target.mHourlyView = null;
    target.mAddressFromView = null;
    target.mFlightView = null;
    target.llFlightInfo = null;
    target.mContainPickUpView = null;
    target.mButtonMessage = null;
    target.mButtonCall = null;
    target.imvInfo = null;
    target.tvEstimatePickUp = null;
    target.startTrip = null;
    target.draw_affiliate = null;
    target.drawable_ride_sharing = null;
    target.llDestination = null;
    target.tvTo = null;
    target.tvAddressDestination = null;
    target.tvAddressExtraDestination = null;
    target.ic_ex_des = null;

    // Removing the listeners matters because each anonymous listener captures target.
    viewArrived.setOnClickListener(null);
    viewArrived = null;
    viewFlightInfo.setOnClickListener(null);
    viewFlightInfo = null;
    viewStartTrip.setOnClickListener(null);
    viewStartTrip = null;
    viewNavigation.setOnClickListener(null);
    viewNavigation = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
    viewMessage.setOnClickListener(null);
    viewMessage = null;
    viewPickUp.setOnClickListener(null);
    viewPickUp = null;
  }
}
