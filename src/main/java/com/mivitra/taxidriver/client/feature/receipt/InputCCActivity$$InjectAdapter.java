/*
 * Dagger members-injection binding for InputCCActivity. attach looks up the ActionBar binding and
 * the superclass members binding. injectMembers sets actionBar and then passes the same object to
 * the superclass binding to fill the inherited fields.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import dagger.internal.Binding;

public final class InputCCActivity$$InjectAdapter extends Binding<InputCCActivity> {
  private Binding<ActionBar> actionBar;
  private Binding<BaseDriverActivity> supertype;

  public InputCCActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", "members/com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", false, InputCCActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", InputCCActivity.class, getClass().getClassLoader());
    // Looked up under the BaseDriverActivity members key. Every inherited injected field is filled
    // through this binding.
    supertype = (Binding<BaseDriverActivity>) linker.requestBinding("members/unnamed.BaseDriverActivity", InputCCActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are members-injection dependencies, so the linker resolves them before
    // injectMembers can run.
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public InputCCActivity get() {
    InputCCActivity result = new InputCCActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InputCCActivity object) {
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

}
