/*
 * Describes the empty NetworkChangeModel to Dagger's object graph. It names
 * NetworkChangeReceiver's members-injection key as the only type the module may inject, with no
 * static injections or includes, and creates a new module instance when asked.
 */
package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

public final class NetworkChangeReceiver$NetworkChangeModel$$ModuleAdapter extends ModuleAdapter<NetworkChangeReceiver.NetworkChangeModel> {
  /**
   * The members/ prefix matches the key that NetworkChangeReceiver$$InjectAdapter passes to its
   * constructor.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NetworkChangeReceiver$NetworkChangeModel$$ModuleAdapter() {
    super(NetworkChangeReceiver.NetworkChangeModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public NetworkChangeReceiver.NetworkChangeModel newModule() {
    return new NetworkChangeReceiver.NetworkChangeModel();
  }
}
