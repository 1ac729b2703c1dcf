/*
 * Dagger binding for HomeFragment. attach resolves the ActionBar binding and the BaseFragment
 * members binding through the Linker, and getDependencies reports both as member-injection
 * dependencies. get builds the fragment with its no-argument constructor and then runs
 * injectMembers. attach must run before get or injectMembers, because both read the bindings it
 * sets.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;
import unnamed.BaseFragment;

public final class HomeFragment$$InjectAdapter extends Binding<HomeFragment> {
  private Binding<ActionBar> actionBar;
  private Binding<BaseFragment> supertype;

  public HomeFragment$$InjectAdapter() {
	  super("com.mivitra.taxidriver.client.feature.home.HomeFragment", "members/com.mivitra.taxidriver.client.feature.home.HomeFragment", false, HomeFragment.class);
	}

  @Override public void attach(Linker linker) {
	  actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", HomeFragment.class, getClass().getClassLoader());
	  // The supertype binding is looked up under the BaseFragment members key.
	  supertype = (Binding<BaseFragment>) linker.requestBinding("members/unnamed.BaseFragment", HomeFragment.class, getClass().getClassLoader(), false, true);
	}

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	  injectMembersBindings.add(actionBar);
	  injectMembersBindings.add(supertype);
	}

  @Override public HomeFragment get() {
	  HomeFragment result = new HomeFragment();
	  injectMembers(result);
	  return result;
	}

  @Override public void injectMembers(HomeFragment object) {
	  object.actionBar = actionBar.get();
	  // Delegates to the BaseFragment members binding, so the superclass's injected fields are
	  // filled as well.
	  supertype.injectMembers(object);
	}

}
