/*
 * Connects a RequestActivity to its views. The constructor looks up each required view under a
 * root view and stores it in a field of the activity. It wires the accept and decline buttons to
 * onAcceptClick and onNoClick through debouncing click listeners, and keeps those two buttons here
 * so that unbind can detach their listeners later. Build it only after the activity's content is
 * in place, and call unbind once, since a second call throws IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class RequestActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private RequestActivity target;

  /**
   * The activity has no field for these buttons, so they are held here only to remove their click
   * listeners in unbind.
   */
  private View btnAcceptJobView;
  private View btnNoThanksRequestView;

  @UiThread
  public RequestActivity_ViewBinding(RequestActivity target) {
    // Searches from the window's decor view, so any view in the activity's whole window hierarchy
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RequestActivity_ViewBinding(final RequestActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the id is missing from the layout or the
    // view has another type, so a field is never left null.
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
    target.draw_affiliate = Utils.findRequiredViewAsType(source, R.id.draw_affiliate, "field 'draw_affiliate'", ImageView.class);
    target.draw_ride_sharing = Utils.findRequiredViewAsType(source, R.id.draw_ride_sharing, "field 'draw_ride_sharing'", ImageView.class);
    target.tvTitleNote = Utils.findRequiredViewAsType(source, R.id.tvTitleNote, "field 'tvTitleNote'", TextView.class);
    target.tvAddlServices = Utils.findRequiredViewAsType(source, R.id.tvAddlServices, "field 'tvAddlServices'", TextView.class);
    target.tvTitleAddl = Utils.findRequiredViewAsType(source, R.id.tvTitleAddl, "field 'tvTitleAddl'", TextView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    target.tvEstimate = Utils.findRequiredViewAsType(source, R.id.tvEstimate, "field 'tvEstimate'", TextView.class);
    target.tvTimeRequest = Utils.findRequiredViewAsType(source, R.id.tvTimeRequest, "field 'tvTimeRequest'", TextView.class);
    target.tvCarType = Utils.findRequiredViewAsType(source, R.id.tvCarType, "field 'tvCarType'", TextView.class);
    target.tvPassRequest = Utils.findRequiredViewAsType(source, R.id.tvPassRequest, "field 'tvPassRequest'", TextView.class);
    // ctlPeek is bound as a plain View with no type check or cast.
    target.ctlPeek = Utils.findRequiredView(source, R.id.ctlPeek, "field 'ctlPeek'");
    target.imvPins = Utils.findRequiredViewAsType(source, R.id.imvPins, "field 'imvPins'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnAcceptJob, "method 'onAcceptClick'");
    btnAcceptJobView = view;
    // The debouncing listener ignores further clicks on debounced views until the main thread has
    // posted back, so a quick double tap calls onAcceptClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAcceptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNoThanksRequest, "method 'onNoClick'");
    btnNoThanksRequestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local before clearing the field, so the activity's fields below can
    // still be nulled after this binding drops it.
    RequestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields means the activity no longer holds references to the views after
    // unbinding.
    target.tvCountDown = null;
    target.draw_affiliate = null;
    target.draw_ride_sharing = null;
    target.tvTitleNote = null;
    target.tvAddlServices = null;
    target.tvTitleAddl = null;
    target.nestedScrollView = null;
    target.tvEstimate = null;
    target.tvTimeRequest = null;
    target.tvCarType = null;
    target.tvPassRequest = null;
    target.ctlPeek = null;
    target.imvPins = null;

    // The anonymous listeners capture target, so removing them breaks the link from each button
    // back to the activity.
    btnAcceptJobView.setOnClickListener(null);
    btnAcceptJobView = null;
    btnNoThanksRequestView.setOnClickListener(null);
    btnNoThanksRequestView = null;
  }
}
