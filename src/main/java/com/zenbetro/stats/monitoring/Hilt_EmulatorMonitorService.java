/*
 * Supplies Hilt field injection for EmulatorMonitorService through a per-instance
 * ServiceComponentManager. inject() casts the component to the injector interface and passes it
 * this instance cast to the subclass type.
 */
package com.zenbetro.stats.monitoring;

import android.app.Service;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of EmulatorMonitorService. Its injected fields are filled in onCreate, before the subclass body
 * runs, from a service component made on first use.
 */
public abstract class Hilt_EmulatorMonitorService extends Service implements GeneratedComponentManagerHolder {
  private final ServiceComponentManager componentManager = new ServiceComponentManager(this);

  /**
   * Set before the injector call, so a second inject() on the same instance does nothing. It needs
   * no lock because Service lifecycle callbacks run on the main thread.
   */
  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((EmulatorMonitorService_GeneratedInjector) generatedComponent()).injectEmulatorMonitorService(UnsafeCasts.<EmulatorMonitorService>unsafeCast(this));
    }
  }
}
