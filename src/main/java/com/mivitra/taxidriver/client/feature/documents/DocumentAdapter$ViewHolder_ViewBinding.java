/*
 * Looks up the tvDocsName text view in the row and assigns it to the holder, failing if it is
 * missing or not a TextView. Unbind clears the field, and a second unbind throws
 * IllegalStateException because the target has already been released.
 */
package com.mivitra.taxidriver.client.feature.documents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class DocumentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DocumentAdapter.ViewHolder target;

  @UiThread
  public DocumentAdapter$ViewHolder_ViewBinding(DocumentAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvDocsName = Utils.findRequiredViewAsType(source, R.id.tvDocsName, "field 'tvDocsName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDocsName = null;
  }
}
