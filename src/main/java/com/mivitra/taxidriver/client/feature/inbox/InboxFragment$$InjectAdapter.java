package com.mivitra.taxidriver.client.feature.inbox;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;
import unnamed.BaseFragment;

/**
 * Injection Helper for {@link InboxFragment}.
 */
public final class InboxFragment$$InjectAdapter extends Binding<InboxFragment> {

  /**
   * Bindings are filled in attach and must be linked before get or injectMembers are called.
   */
  private Binding<ActionBar> actionBarBinding;
  private Binding<BaseFragment> driverFragmentBinding;

  public InboxFragment$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.inbox.InboxFragment", "members/com.mivitra.taxidriver.client.feature.inbox.InboxFragment", false, InboxFragment.class);
  }

  /**
   * Attach this injection to a {@link Linker} to resolve dependencies.
   */
  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", InboxFragment.class, getClass().getClassLoader());
    // The BaseFragment members are resolved under the BaseFragment key, so fields injected by
    // the parent class are filled in from that binding.
    driverFragmentBinding = (Binding<BaseFragment>) linker.requestBinding("members/unnamed.BaseFragment", InboxFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Registers the dependencies required to inject this object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member bindings because InboxFragment is filled in by field injection and has no
    // injected constructor.
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(driverFragmentBinding);
  }

  /**
   * Returns an instance with all dependencies set.
   */
  @Override
  public InboxFragment get() {
    // The no-argument constructor is used, then the fields are set; the fragment has no
    // constructor injection.
    InboxFragment result = new InboxFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(InboxFragment object) {
    object.actionBar = actionBarBinding.get();
    // Parent class fields are injected after actionBar, through the parent's own binding.
    driverFragmentBinding.injectMembers(object);
  }

}
