/*
 * Provides PaymentCompletedActivity instances for the Dagger 1 object graph and injects their
 * members. attach() must run first, because it resolves the two bindings that get() and
 * injectMembers() read. get() builds the activity with its no-argument constructor and then calls
 * injectMembers(). injectMembers() sets the ActionBar field and then hands the same object to the
 * BaseDriverActivity members binding, so the superclass's fields are filled too.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;
import unnamed.BaseDriverActivity;

public final class PaymentCompletedActivity$$InjectAdapter extends Binding<PaymentCompletedActivity> {
  private Binding<ActionBar> actionBarBinding;
  private Binding<BaseDriverActivity> baseActivityBinding;

  public PaymentCompletedActivity$$InjectAdapter() {
    // The two keys are the provide key (class name) and the members key ("members/" prefix). false
    // marks it as not a singleton, so each get() returns a new activity.
    super("com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity",
        "members/com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", false,
        PaymentCompletedActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", PaymentCompletedActivity.class, getClass().getClassLoader());
    // This is a members-only key, so it injects fields into an existing object rather than
    // creating a BaseDriverActivity.
    baseActivityBinding = (Binding<BaseDriverActivity>) linker.requestBinding("members/unnamed.BaseDriverActivity", PaymentCompletedActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go only into the members set; the get set stays empty because the constructor
    // takes no injected arguments.
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(baseActivityBinding);
  }

  @Override
  public PaymentCompletedActivity get() {
    PaymentCompletedActivity result = new PaymentCompletedActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaymentCompletedActivity object) {
    object.actionBar = actionBarBinding.get();
    baseActivityBinding.injectMembers(object);
  }
}
