package com.mivitra.taxidriver.client.feature.notification;

import com.squareup.otto.Bus;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;

/**
 * Binding that builds and fills an IncomingSmsReceiver; its only dependency is the Bus binding,
 * resolved by key.
 */
public final class IncomingSmsReceiver$$InjectAdapter extends Binding<IncomingSmsReceiver> {
  private Binding<Bus> bus;

  public IncomingSmsReceiver$$InjectAdapter() {
    // The members/ key here must match the entry in the INJECTS array of the receiver's module
    // adapter.
    super("com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver", "members/com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver", false, IncomingSmsReceiver.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // bus stays null until attach runs, so injectMembers and get depend on linking having happened
    // first.
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", IncomingSmsReceiver.class, getClass().getClassLoader());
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
  public IncomingSmsReceiver get() {
    IncomingSmsReceiver result = new IncomingSmsReceiver();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(IncomingSmsReceiver object) {
      // Only the bus field is set; the receiver's injected flag is left as it is.
      object.bus = bus.get();
  }
}
