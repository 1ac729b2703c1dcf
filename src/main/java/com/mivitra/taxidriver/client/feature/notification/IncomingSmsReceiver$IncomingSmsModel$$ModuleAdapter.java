/*
 * Describes the empty IncomingSmsModel to Dagger's object graph. It lists the receiver's
 * members-injection key as the one type the module may inject, has no static injections or
 * includes, and builds a fresh module instance on demand.
 */
package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

public final class IncomingSmsReceiver$IncomingSmsModel$$ModuleAdapter extends ModuleAdapter<IncomingSmsReceiver.IncomingSmsModel> {
  /**
   * The members/ prefix matches the key that IncomingSmsReceiver$$InjectAdapter passes to its
   * constructor.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public IncomingSmsReceiver$IncomingSmsModel$$ModuleAdapter() {
    super(IncomingSmsReceiver.IncomingSmsModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public IncomingSmsReceiver.IncomingSmsModel newModule() {
    return new IncomingSmsReceiver.IncomingSmsModel();
  }
}
