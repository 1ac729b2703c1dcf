/*
 * Fills CreditHistoryActivity's @BindView fields by looking up each view id in a source view,
 * which defaults to the activity's window decor view. unbind later sets them all to null. A view
 * that is not found, or has the wrong type, makes the lookup fail at bind time, not later on first
 * use.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class CreditHistoryActivity_ViewBinding implements Unbinder {
  private CreditHistoryActivity target;

  @UiThread
  public CreditHistoryActivity_ViewBinding(CreditHistoryActivity target) {
    // Binds against the whole window, so the activity's content must already be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreditHistoryActivity_ViewBinding(CreditHistoryActivity target, View source) {
    this.target = target;

    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.pbTransaction = Utils.findRequiredView(source, R.id.pbTransaction, "field 'pbTransaction'");
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.pbTransactionLM = Utils.findRequiredView(source, R.id.pbTransactionLM, "field 'pbTransactionLM'");
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
    target.tvNoResultLM = Utils.findRequiredViewAsType(source, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    target.lvTransaction = Utils.findRequiredViewAsType(source, R.id.lvTransaction, "field 'lvTransaction'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditHistoryActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.pbTransaction = null;
    target.llProgress = null;
    target.pbTransactionLM = null;
    target.tvNoResult = null;
    target.tvNoResultLM = null;
    target.lvTransaction = null;
  }
}
