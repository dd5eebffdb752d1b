/*
 * Creates NotificationController objects for Dagger. create stores a Context provider, and each
 * get passes the resolved Context to newInstance, which calls the constructor.
 */
package com.zenbetro.notifications;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationController_Factory implements Factory<NotificationController> {
  private final Provider<Context> contextProvider;

  private NotificationController_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationController get() {
    // Which Context arrives depends on the graph's Context binding, and it is fetched on every
    // get.
    return newInstance(contextProvider.get());
  }

  public static NotificationController_Factory create(Provider<Context> contextProvider) {
    return new NotificationController_Factory(contextProvider);
  }

  public static NotificationController newInstance(Context context) {
    return new NotificationController(context);
  }
}
