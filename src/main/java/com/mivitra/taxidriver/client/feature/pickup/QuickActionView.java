/*
 * Custom LinearLayout that inflates the no-show/cancel layout into itself, binds its views, and
 * forwards taps on the two buttons to a Listener. The no-show section is shown or hidden once,
 * based on the flag passed to the constructor.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.yepdrive.driver.R;

public class QuickActionView extends LinearLayout {

  @BindView(R.id.containNoShow) View containNoShow;

  public interface Listener {
    void onNoShow();
    void onCancel();
  }

  /**
   * Starts null and the click handlers call it without a check, so setListener must be called
   * before the user can tap.
   */
  private Listener listener;
  private boolean noShowVisible;

  public QuickActionView(Context context, boolean noShowVisible) {
    super(context);
    this.noShowVisible = noShowVisible;
    initView(context);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  private void initView(Context context) {
    inflate(context, R.layout.noshow_cancel, this);
    ButterKnife.bind(this, this);

    containNoShow.setVisibility(noShowVisible ? VISIBLE : GONE);
  }

  @OnClick(R.id.btnNoShow) void onNoShowClick() {
    listener.onNoShow();
  }

  @OnClick(R.id.btnCancel) void onCancelClick() {
    listener.onCancel();
  }
}
