/*
 * Supplies SignatureActivity instances and injects their fields for a Dagger-style object graph.
 * attach must run first: it looks up a binding for ActionBar and a members binding for the
 * superclass key. injectMembers then uses these to set actionBar and hand the object to the
 * superclass injector. get builds a new activity and injects it the same way.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import dagger.internal.Binding;

public final class SignatureActivity$$InjectAdapter extends Binding<SignatureActivity> {
  private Binding<ActionBar> actionBar;

  private Binding<BaseDriverActivity> supertype;

  public SignatureActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", false, SignatureActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SignatureActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseDriverActivity>) linker.requestBinding("members/unnamed.BaseDriverActivity", SignatureActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members bindings, reported in the second set because this class fills fields and
    // takes no constructor arguments.
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignatureActivity get() {
    SignatureActivity result = new SignatureActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignatureActivity object) {
    object.actionBar = actionBar.get();
    // The superclass fields are filled after actionBar, from the binding requested under the
    // BaseDriverActivity key.
    supertype.injectMembers(object);
  }

}
