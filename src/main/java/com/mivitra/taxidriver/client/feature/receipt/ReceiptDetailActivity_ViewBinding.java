/*
 * Binds ReceiptDetailActivity's views and click handlers from a layout root via ButterKnife. The
 * constructor looks up each required view, fills the fields the activity declares, and attaches
 * debouncing click listeners that call the annotated methods. Each clicked view is kept in a field
 * so unbind can detach its listener later. unbind clears the activity's view fields and these
 * listeners, and may run only once.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class ReceiptDetailActivity_ViewBinding implements Unbinder {
  /**
   * Points to the bound activity; it is set to null by unbind and doubles as the already-unbound
   * marker.
   */
  private ReceiptDetailActivity target;

  private View view2131296592;

  private View view2131296813;

  private View view2131296811;

  private View view2131297180;

  private View view2131296533;

  private View view2131296593;

  @UiThread
  public ReceiptDetailActivity_ViewBinding(ReceiptDetailActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiptDetailActivity_ViewBinding(final ReceiptDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is missing from the layout. Its description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.llSrc, "field 'llSrc' and method 'onScrollClick'");
    target.llSrc = Utils.castView(view, R.id.llSrc, "field 'llSrc'", LinearLayout.class);
    view2131296592 = view;
    // DebouncingOnClickListener filters rapid repeated clicks before forwarding to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScrollClick();
      }
    });
    target.tbScrollReceipt = Utils.findRequiredViewAsType(source, R.id.tbScrollReceipt, "field 'tbScrollReceipt'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail' and method 'onScrollClick'");
    target.ivScrollReceiptDetail = Utils.castView(view, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail'", ImageView.class);
    view2131296533 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScrollClick();
      }
    });
    // These three views get listeners only; the activity holds no fields for them.
    view = Utils.findRequiredView(source, R.id.trStatus, "method 'onStatusClick'");
    view2131296813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.trCustomer, "method 'onStatusClick'");
    view2131296811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.view1, "method 'onStatusClick'");
    view2131297180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSubtotal, "method 'onSubTotalClick'");
    view2131296593 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubTotalClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptDetailActivity target = this.target;
    // A second unbind throws instead of touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSrc = null;
    target.tbScrollReceipt = null;
    target.ivScrollReceiptDetail = null;

    // Listeners are removed so the views no longer call back into the activity once it is unbound.
    view2131296592.setOnClickListener(null);
    view2131296592 = null;
    view2131296533.setOnClickListener(null);
    view2131296533 = null;
    view2131296813.setOnClickListener(null);
    view2131296813 = null;
    view2131296811.setOnClickListener(null);
    view2131296811 = null;
    view2131297180.setOnClickListener(null);
    view2131297180 = null;
    view2131296593.setOnClickListener(null);
    view2131296593 = null;
  }
}
