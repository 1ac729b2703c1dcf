/*
 * Describes the empty NotificationServiceModel to Dagger's object graph. It lists
 * NotificationService's members-injection key as the only injectable type, declares no static
 * injections or includes, and returns a new module instance on request.
 */
package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

public final class NotificationService$NotificationServiceModel$$ModuleAdapter extends ModuleAdapter<NotificationService.NotificationServiceModel> {
  /**
   * The members/ prefix matches the key that NotificationService$$InjectAdapter passes to its
   * constructor.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.notification.NotificationService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NotificationService$NotificationServiceModel$$ModuleAdapter() {
    super(NotificationService.NotificationServiceModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public NotificationService.NotificationServiceModel newModule() {
    return new NotificationService.NotificationServiceModel();
  }
}
