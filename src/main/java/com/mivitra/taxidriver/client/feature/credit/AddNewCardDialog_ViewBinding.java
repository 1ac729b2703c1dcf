/*
 * Binds the card dialog's list field and its add-card click to views in the inflated dialog
 * layout. unbind clears both and throws if it is called twice.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.yepdrive.driver.R;

public class AddNewCardDialog_ViewBinding implements Unbinder {
  private AddNewCardDialog target;

  private View addCardView;

  @UiThread
  public AddNewCardDialog_ViewBinding(final AddNewCardDialog target, View source) {
    this.target = target;

    View view;
    // Looks up views in the inflated layout passed as source. A missing id throws here instead of
    // leaving the field null.
    target.lvCards = Utils.findRequiredViewAsType(source, R.id.lvCards, "field 'lvCards'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tvAddNewCard, "method 'onAddCardClick'");
    addCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNewCardDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulls target before the cleanup, so a repeated unbind fails the null check instead of
    // clearing twice.
    this.target = null;

    target.lvCards = null;

    addCardView.setOnClickListener(null);
    addCardView = null;
  }
}
