/*
 * Binds QRCodeDialog's name label, QR image and progress view from its inflated layout, and clears
 * them again on unbind.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class QRCodeDialog_ViewBinding implements Unbinder {
  private QRCodeDialog target;

  @UiThread
  public QRCodeDialog_ViewBinding(QRCodeDialog target, View source) {
    this.target = target;

    target.tvQrName = Utils.findRequiredViewAsType(source, R.id.tvQrName, "field 'tvQrName'", TextView.class);
    target.imvQRcode = Utils.findRequiredViewAsType(source, R.id.imvQRcode, "field 'imvQRcode'", ImageView.class);
    target.prg = Utils.findRequiredView(source, R.id.prg, "field 'prg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeDialog target = this.target;
    // A second unbind throws, because the target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvQrName = null;
    target.imvQRcode = null;
    target.prg = null;
  }
}
