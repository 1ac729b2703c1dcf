/*
 * Binds the credit fragment's list, description, refresh layout and top-up button from its root
 * view, and routes top-up clicks through a debouncing listener. unbind nulls the fields and
 * detaches the listener, and it may run only once.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class CreditFragment_ViewBinding implements Unbinder {
  private CreditFragment target;

  private View topUpView;

  @UiThread
  public CreditFragment_ViewBinding(final CreditFragment target, View source) {
    this.target = target;

    View view;
    target.mCreditsView = Utils.findRequiredViewAsType(source, R.id.lvCredit, "field 'mCreditsView'", ListView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    // One lookup serves both the field and the click handler. castView then checks that the view
    // is a Button and throws if it is not.
    view = Utils.findRequiredView(source, R.id.btnTopUp, "field 'btnTopUp' and method 'onTopUpClick'");
    target.btnTopUp = Utils.castView(view, R.id.btnTopUp, "field 'btnTopUp'", Button.class);
    topUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopUpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw. The fields are nulled afterwards so the
    // fragment keeps no references to its old views.
    this.target = null;

    target.mCreditsView = null;
    target.tvDescription = null;
    target.swipe_refresh_list = null;
    target.btnTopUp = null;

    topUpView.setOnClickListener(null);
    topUpView = null;
  }
}
