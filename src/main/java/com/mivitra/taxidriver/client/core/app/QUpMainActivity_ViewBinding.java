/*
 * Butter Knife view binding that finds the drawer layout, drawer list and left drawer panel in a
 * view tree, stores them in the activity's fields and routes list item clicks to onItemMenuClick.
 * unbind clears all of it and works only once per binding.
 */
package com.mivitra.taxidriver.client.core.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class QUpMainActivity_ViewBinding implements Unbinder {
  private QUpMainActivity target;

  private View leftDrawerView;

  @UiThread
  public QUpMainActivity_ViewBinding(QUpMainActivity target) {
    // With only the activity given, the window's decor view is the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QUpMainActivity_ViewBinding(final QUpMainActivity target, View source) {
    this.target = target;

    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    // The list is looked up once and serves both the field and the click listener, which is why
    // the view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'onItemMenuClick'");
    target.mDrawerList = Utils.castView(view, R.id.left_drawer, "field 'mDrawerList'", ListView.class);
    leftDrawerView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemMenuClick(position);
      }
    });
    target.mDrawerLeft = Utils.findRequiredViewAsType(source, R.id.drawer_left, "field 'mDrawerLeft'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QUpMainActivity target = this.target;
    // A second unbind fails because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mDrawerLeft = null;

    ((AdapterView<?>) leftDrawerView).setOnItemClickListener(null);
    leftDrawerView = null;
  }
}
