/*
 * Connects a SettlementActivity to its views: it finds five views by id, assigns them to the
 * activity's fields, and makes tvNoResultSettlement call onRetryLoad through a debounced click
 * listener. unbind reverses this, nulling the fields and detaching that listener; a second call
 * throws.
 */
package com.mivitra.taxidriver.client.feature.report;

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

public class SettlementActivity_ViewBinding implements Unbinder {
  private SettlementActivity target;

  private View view2131296993;

  /**
   * Uses the window's decor view as the search root, so the activity's layout must already be set
   * or the required lookups throw.
   */
  @UiThread
  public SettlementActivity_ViewBinding(SettlementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettlementActivity_ViewBinding(final SettlementActivity target, View source) {
    this.target = target;

    View view;
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvTitleSettleAmount = Utils.findRequiredViewAsType(source, R.id.tvTitleSettleAmount, "field 'tvTitleSettleAmount'", TextView.class);
    target.lvAllSettlement = Utils.findRequiredViewAsType(source, R.id.lvAllSettlement, "field 'lvAllSettlement'", ListView.class);
    target.tvTotalSettlePaid = Utils.findRequiredViewAsType(source, R.id.tvTotalSettlePaid, "field 'tvTotalSettlePaid'", TextView.class);
    // The no-result text doubles as the retry control, so the same view fills the field and
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement' and method 'onRetryLoad'");
    target.tvNoResultSettlement = Utils.castView(view, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement'", TextView.class);
    view2131296993 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryLoad();
      }
    });
    target.pbSettlement = Utils.findRequiredView(source, R.id.pbSettlement, "field 'pbSettlement'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.tvTitleSettleAmount = null;
    target.lvAllSettlement = null;
    target.tvTotalSettlePaid = null;
    target.tvNoResultSettlement = null;
    target.pbSettlement = null;

    // The listener is removed through the view kept in this object, since the activity's field was
    // nulled just above.
    view2131296993.setOnClickListener(null);
    view2131296993 = null;
  }
}
