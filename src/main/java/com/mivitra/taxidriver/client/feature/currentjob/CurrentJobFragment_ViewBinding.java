/*
 * Binds the fragment's pager and tab strip fields to the views with ids pager and pagerTabStrip
 * inside the given root, failing if either is missing or of another type; unbind clears both
 * fields and throws IllegalStateException if called a second time.
 */
package com.mivitra.taxidriver.client.feature.currentjob;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class CurrentJobFragment_ViewBinding implements Unbinder {
  private CurrentJobFragment target;

  @UiThread
  public CurrentJobFragment_ViewBinding(CurrentJobFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mPagerTabStrip = Utils.findRequiredViewAsType(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentJobFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPagerTabStrip = null;
  }
}
