/*
 * Looks up the referral history screen's list, swipe-refresh layout and empty-result text view
 * under a root view and stores them in the activity's fields. It also routes debounced clicks on
 * the info icon to onInfoClick. Construction must run after the activity's layout is in place,
 * because Butter Knife's required lookups throw when an id is absent. unbind clears the fields and
 * the listener, and a second call throws.
 */
package com.mivitra.taxidriver.client.feature.referral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class ReferralHistoryActivity_ViewBinding implements Unbinder {
  private ReferralHistoryActivity target;

  private View imvInfoView;

  @UiThread
  public ReferralHistoryActivity_ViewBinding(ReferralHistoryActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReferralHistoryActivity_ViewBinding(final ReferralHistoryActivity target,
      View source) {
    this.target = target;

    target.lvReferee = Utils.findRequiredViewAsType(source, R.id.lvReferee, "field 'lvReferee'", ListView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivInfo, "method 'onInfoClick'");
    // The info icon has no field on the activity; its view is kept only so unbind can detach the
    // listener.
    imvInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing anything makes any later unbind call fail the check above.
    this.target = null;

    target.lvReferee = null;
    target.swipe_refresh_list = null;
    target.tvNoResult = null;

    imvInfoView.setOnClickListener(null);
    imvInfoView = null;
  }
}
