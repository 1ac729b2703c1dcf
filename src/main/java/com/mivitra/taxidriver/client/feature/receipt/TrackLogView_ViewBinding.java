/*
 * Routes clicks on a TrackLogView's btnTrackLog to onTrackLogClick, and removes that listener on
 * unbind.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class TrackLogView_ViewBinding implements Unbinder {
  private TrackLogView target;

  private View view2131296364;

  @UiThread
  public TrackLogView_ViewBinding(TrackLogView target) {
    // A TrackLogView is itself the root of the views it inflated, so it also serves as the lookup
    // source.
    this(target, target);
  }

  @UiThread
  public TrackLogView_ViewBinding(final TrackLogView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnTrackLog, "method 'onTrackLogClick'");
    view2131296364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackLogClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The null check makes a second unbind throw. This binder sets no fields on the view, so only
    // the click listener needs clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296364.setOnClickListener(null);
    view2131296364 = null;
  }
}
