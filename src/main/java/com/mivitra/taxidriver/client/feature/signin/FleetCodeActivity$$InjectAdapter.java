/*
 * Dagger binding that creates and injects a FleetCodeActivity. attach asks the linker for the
 * ActionBar binding and for the members binding of BaseDriverActivity, and getDependencies reports
 * both as member-injection dependencies. injectMembers sets actionBar first and then passes the
 * object to the supertype binding for the inherited fields. attach must run before get or
 * injectMembers, because both bindings are null until then.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import dagger.internal.Binding;

public final class FleetCodeActivity$$InjectAdapter extends Binding<FleetCodeActivity>{
  private Binding<ActionBar> actionBar;
  private Binding<BaseDriverActivity> supertype;

  public FleetCodeActivity$$InjectAdapter() {
    // The first key names the class for provision and the "members/" key names it for member
    // injection. false marks the binding as not a singleton.
    super("com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
    // The supertype binding is looked up by the BaseDriverActivity key, so the superclass members are
    // injected through that binding.
    supertype = (Binding<BaseDriverActivity>)linker.requestBinding("members/unnamed.BaseDriverActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FleetCodeActivity get() {
    // Built with the no-argument constructor and filled only through injectMembers.
    FleetCodeActivity result = new FleetCodeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FleetCodeActivity object) {
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

}
