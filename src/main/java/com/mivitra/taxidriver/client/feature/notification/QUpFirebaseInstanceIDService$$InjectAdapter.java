package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.squareup.otto.Bus;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;

/**
 * Binding for QUpFirebaseInstanceIDService: it sets bus, then fills the members of
 * FirebaseInstanceIdService.
 */
public final class QUpFirebaseInstanceIDService$$InjectAdapter extends Binding<QUpFirebaseInstanceIDService> {
  private Binding<Bus> bus;
  private Binding<FirebaseInstanceIdService> supertype;

  public QUpFirebaseInstanceIDService$$InjectAdapter() {
    // The members/ key must match the INJECTS entry in the FirebaseModule module adapter.
    super("com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", "members/com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", false, QUpFirebaseInstanceIDService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", QUpFirebaseInstanceIDService.class, getClass().getClassLoader());
    // The supertype is requested by its members/ key with extra arguments; both fields stay null
    // until attach runs.
    supertype = (Binding<FirebaseInstanceIdService>)linker.requestBinding("members/com.google.firebase.iid.FirebaseInstanceIdService", QUpFirebaseInstanceIDService.class, getClass().getClassLoader(), false, true);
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
    // Both the field binding and the supertype binding are reported, so each is linked before
    // injection.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully injected instance of this binding.
   */
  @Override
  public QUpFirebaseInstanceIDService get() {
    QUpFirebaseInstanceIDService result = new QUpFirebaseInstanceIDService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * then the members of its supertype.
   */
  @Override
  public void injectMembers(QUpFirebaseInstanceIDService object) {
      object.bus = bus.get();
      // Runs after this class's own field is set, so supertype members are filled last.
      supertype.injectMembers(object);
  }
}
