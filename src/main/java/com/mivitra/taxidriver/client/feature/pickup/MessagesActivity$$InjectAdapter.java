/*
 * Dagger binding that creates MessagesActivity and fills its injected actionBar field. attach must
 * run first to resolve the ActionBar binding and the supertype's members binding. injectMembers
 * then sets actionBar and hands the object to the supertype binding for its inherited fields.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import dagger.internal.Binding;

public final class MessagesActivity$$InjectAdapter extends Binding<MessagesActivity> {
  private Binding<ActionBar> actionBar;
  private Binding<BaseDriverActivity> supertype;

  public MessagesActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", "members/com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", false, MessagesActivity.class);
  }

  @Override public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", MessagesActivity.class, getClass().getClassLoader());
    // The supertype binding is requested under the members key for BaseDriverActivity, with
    // the last two flags set to false and true.
    supertype = (Binding<BaseDriverActivity>) linker.requestBinding("members/unnamed.BaseDriverActivity", MessagesActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  /**
   * Uses the no-argument constructor, then injects members, so attach must already have run.
   */
  @Override public MessagesActivity get() {
    MessagesActivity result = new MessagesActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MessagesActivity object) {
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

}
