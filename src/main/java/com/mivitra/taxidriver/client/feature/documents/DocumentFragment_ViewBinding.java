/*
 * Binds the fragment's swipe-refresh layout and list view by id from the given root, failing if
 * either is missing or of another type. Unbind clears both fields and throws IllegalStateException
 * when called a second time, because the first call drops the target reference.
 */
package com.mivitra.taxidriver.client.feature.documents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class DocumentFragment_ViewBinding implements Unbinder {
  private DocumentFragment target;

  @UiThread
  public DocumentFragment_ViewBinding(DocumentFragment target, View source) {
    this.target = target;

    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.lvDocs = Utils.findRequiredViewAsType(source, R.id.lvDocs, "field 'lvDocs'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.lvDocs = null;
  }
}
