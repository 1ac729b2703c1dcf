/*
 * Connects a NavigationActivity to its views: the SOS button is stored in the activity's btnSOS
 * field and, along with the location button, gets a debounced click listener that forwards to the
 * activity's handlers. Unbind clears the field and both listeners, and it may be called only once.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class NavigationActivity_ViewBinding implements Unbinder {
  private NavigationActivity target;

  private View viewSOS;

  private View viewLocation;

  @UiThread
  public NavigationActivity_ViewBinding(NavigationActivity target) {
    // Binds against the window's decor view, so the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NavigationActivity_ViewBinding(final NavigationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnSOS, "field 'btnSOS' and method 'onSOSClick'");
    // castView checks that the view found for btnSOS is an ImageButton and throws if it is not;
    // the uncast view is kept in viewSOS for unbind.
    target.btnSOS = Utils.castView(view, R.id.btnSOS, "field 'btnSOS'", ImageButton.class);
    viewSOS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSOSClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSOS = null;

    viewSOS.setOnClickListener(null);
    viewSOS = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
  }
}
