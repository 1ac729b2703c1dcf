/*
 * Binds the activity's image view, web view, image container and progress view from its layout,
 * failing if any id is missing or, for the first three, of the wrong type. The single-argument
 * constructor uses the window's decor view as the root. Unbind clears all four fields and throws
 * IllegalStateException if called again.
 */
package com.mivitra.taxidriver.client.feature.documents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class DocumentDetailActivity_ViewBinding implements Unbinder {
  private DocumentDetailActivity target;

  @UiThread
  public DocumentDetailActivity_ViewBinding(DocumentDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocumentDetailActivity_ViewBinding(DocumentDetailActivity target, View source) {
    this.target = target;

    target.imvDos = Utils.findRequiredViewAsType(source, R.id.imvDocs, "field 'imvDos'", ImageView.class);
    target.wvDocs = Utils.findRequiredViewAsType(source, R.id.wvDocs, "field 'wvDocs'", WebView.class);
    target.rlImage = Utils.findRequiredViewAsType(source, R.id.rlImage, "field 'rlImage'", RelativeLayout.class);
    // The progress view is kept as a plain View, so no type check is made for it.
    target.prgLoad = Utils.findRequiredView(source, R.id.prgLoad, "field 'prgLoad'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvDos = null;
    target.wvDocs = null;
    target.rlImage = null;
    target.prgLoad = null;
  }
}
