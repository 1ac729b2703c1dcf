/*
 * Describes the empty FirebaseModule to Dagger's object graph. It names
 * QUpFirebaseInstanceIDService's members-injection key as the sole injectable type, with no static
 * injections or includes, and builds a new module instance whenever newModule is called.
 */
package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

public final class QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter extends ModuleAdapter<QUpFirebaseInstanceIDService.FirebaseModule> {
  /**
   * The members/ prefix matches the key that QUpFirebaseInstanceIDService$$InjectAdapter passes to
   * its constructor.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter() {
    super(QUpFirebaseInstanceIDService.FirebaseModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public QUpFirebaseInstanceIDService.FirebaseModule newModule() {
    return new QUpFirebaseInstanceIDService.FirebaseModule();
  }
}
