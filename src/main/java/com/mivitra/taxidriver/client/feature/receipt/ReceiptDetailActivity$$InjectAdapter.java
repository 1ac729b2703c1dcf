/*
 * Supplies ReceiptDetailActivity's injected ActionBar and its inherited members through a Dagger
 * Linker. attach must run first, because it resolves the two bindings that getDependencies reports
 * and that injectMembers reads. get builds a new activity and injects it the same way as an
 * existing instance.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import dagger.internal.Binding;

public final class ReceiptDetailActivity$$InjectAdapter extends Binding<ReceiptDetailActivity> {
  private Binding<ActionBar> actionBar;
  private Binding<BaseDriverActivity> supertype;

  public ReceiptDetailActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", false, ReceiptDetailActivity.class);
  }

  /*
   * Requests a binding for the injected field and for the supertype's members.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ReceiptDetailActivity.class, getClass().getClassLoader());
    // The supertype's members are requested under the BaseDriverActivity key, so inherited fields are
    // filled by that binding.
    supertype = (Binding<BaseDriverActivity>) linker.requestBinding("members/unnamed.BaseDriverActivity", ReceiptDetailActivity.class, getClass().getClassLoader(), false, true);
  }

  /*
   * Register this object's dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Both bindings are listed only as member injections; nothing goes into the provision set.
    injectMembers.add(actionBar);
    injectMembers.add(supertype);
  }

  @Override
  public ReceiptDetailActivity get() {
    ReceiptDetailActivity result = new ReceiptDetailActivity();
    injectMembers(result);
    return result;
  }

  /*
   * Injects the fields of a previously constructed instance, then the supertype's members.
   */
  @Override
  public void injectMembers(ReceiptDetailActivity object) {
    // The own field is set before the supertype's members are injected.
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

}
