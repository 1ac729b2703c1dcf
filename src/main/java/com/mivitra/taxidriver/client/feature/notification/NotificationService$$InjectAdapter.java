package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;

/**
 * Binding for NotificationService: it sets notificationManager, then fills the
 * FirebaseMessagingService members.
 */
public final class NotificationService$$InjectAdapter extends Binding<NotificationService> {
  private Binding<QUpNotificationManager> notificationManager;
  private Binding<FirebaseMessagingService> supertype;

  public NotificationService$$InjectAdapter() {
    // The members/ key must match the INJECTS entry in the NotificationServiceModel module
    // adapter.
    super("com.mivitra.taxidriver.client.feature.notification.NotificationService", "members/com.mivitra.taxidriver.client.feature.notification.NotificationService", false, NotificationService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    notificationManager = (Binding<QUpNotificationManager>)linker.requestBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", NotificationService.class, getClass().getClassLoader());
    // The supertype is requested by its members/ key with extra arguments, unlike the field
    // binding above.
    supertype = (Binding<FirebaseMessagingService>)linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService", NotificationService.class, getClass().getClassLoader(), false, true);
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
    // Both bindings are reported, including the supertype's, so all are linked before injection.
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully injected instance of this binding.
   */
  @Override
  public NotificationService get() {
    NotificationService result = new NotificationService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * then the members of its supertype.
   */
  @Override
  public void injectMembers(NotificationService object) {
      // This class's own field is set first, and the supertype's members after it.
      object.notificationManager = notificationManager.get();
      supertype.injectMembers(object);
  }
}
