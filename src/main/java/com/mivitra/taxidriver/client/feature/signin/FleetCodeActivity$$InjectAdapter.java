package com.mivitra.taxidriver.client.feature.signin;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.HostActivity;
import unnamed.InjectBinding;

/**
 * Injects FleetCodeActivity's actionBar and hands the remaining fields to the supertype binding.
 */
public final class FleetCodeActivity$$InjectAdapter extends InjectBinding<FleetCodeActivity>{
  private InjectBinding<ActionBar> actionBar;
  private InjectBinding<HostActivity> supertype;

  public FleetCodeActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public void attach(Linker linker) {
    actionBar = (InjectBinding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
    // The supertype binding is looked up by the DriverActivity key, so the superclass members are
    // injected through that binding.
    supertype = (InjectBinding<HostActivity>)linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<InjectBinding<?>> getBindings, Set<InjectBinding<?>> injectMembersBindings) {
    // Both bindings are member dependencies, so the linker must resolve them before injectMembers
    // runs.
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FleetCodeActivity get() {
    FleetCodeActivity result = new FleetCodeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FleetCodeActivity object) {
    // actionBar is set before the supertype injects its members.
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

}
