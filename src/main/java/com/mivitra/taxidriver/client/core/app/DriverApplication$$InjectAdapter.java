package com.mivitra.taxidriver.client.core.app;

import ca.galsaren.meter.BtMeterApplication;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;

/**
 * A binding representing an injectable field.
 *
 * Note: Obviously this class is auto-generated.
 */
public final class DriverApplication$$InjectAdapter extends Binding<DriverApplication> {
  private Binding<LifecycleTracker> lifecycleTrackerBinding;
  private Binding<BtMeterApplication> applicationBinding;

  public DriverApplication$$InjectAdapter() {
    // Has both a provider key and a members key, so the graph can either construct a
    // DriverApplication or fill an existing one.
    super("com.mivitra.taxidriver.client.core.app.DriverApplication", "members/com.mivitra.taxidriver.client.core.app.DriverApplication", false, DriverApplication.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    lifecycleTrackerBinding = (Binding<LifecycleTracker>)linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", DriverApplication.class, getClass().getClassLoader());
    // The members binding of the superclass is requested so its injected fields are filled as
    // well; the trailing flags mark it as a members-only, library-style request.
    applicationBinding = (Binding<BtMeterApplication>)linker.requestBinding("members/ca.galsaren.meter.BtMeterApplication", DriverApplication.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to get a complete list of the static, injected, and
   * methods injections for this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(lifecycleTrackerBinding);
    // Listing the superclass binding here lets graph validation check the parent's dependencies
    // too.
    injectMembersBindings.add(applicationBinding);
  }

  @Override
  public DriverApplication get() {
    // Only for graph-created instances; the Android-created application is instead filled through
    // injectMembers from onCreate.
    DriverApplication result = new DriverApplication();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DriverApplication object) {
    object.lifecycleTracker = lifecycleTrackerBinding.get();
    // Superclass members are injected after this class's own field, so parent injection cannot
    // rely on lifecycleTracker being set by then.
    applicationBinding.injectMembers(object);
  }
}
