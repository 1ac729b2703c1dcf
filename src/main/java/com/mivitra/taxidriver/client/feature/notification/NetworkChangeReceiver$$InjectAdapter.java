package com.mivitra.taxidriver.client.feature.notification;

import com.squareup.otto.Bus;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;

/**
 * Binding that builds and fills a NetworkChangeReceiver; the Bus is its only dependency.
 */
public final class NetworkChangeReceiver$$InjectAdapter extends Binding<NetworkChangeReceiver> {
  private Binding<Bus> bus;

  public NetworkChangeReceiver$$InjectAdapter() {
    // The members/ key must equal the INJECTS entry in
    // NetworkChangeReceiver$NetworkChangeModel$$ModuleAdapter.
    super("com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver", "members/com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver", false, NetworkChangeReceiver.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Until this runs, bus is null, and get or injectMembers would fail on it.
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", NetworkChangeReceiver.class, getClass().getClassLoader());
  }

  /**
   * Copy the list of the instances on which a {@code @Inject} member should
   * be called.
   *
   * @param getBindings return the instances on which a {@code @Inject} member should be called.
   * @param injectMembersBindings return the instances on which a members injector should be called.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
  }

  /**
   * Returns a fully injected instance of this binding.
   */
  @Override
  public NetworkChangeReceiver get() {
    NetworkChangeReceiver result = new NetworkChangeReceiver();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(NetworkChangeReceiver object) {
      // Sets only bus; the receiver's injected flag and subscription are not touched.
      object.bus = bus.get();
  }
}
