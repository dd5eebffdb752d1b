/*
 * Hilt base for the application. It holds an ApplicationComponentManager whose supplier builds the
 * singleton component from this application's context, and it exposes that component through
 * componentManager and generatedComponent. onCreate injects the subclass's fields before
 * Application.onCreate runs, so a subclass body that runs after super.onCreate sees them set.
 */
package com.zenbetro;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of ZenbeTroApp. It owns the singleton component, created on first use from this
 * application's context, and fills the application's injected fields in onCreate before the
 * subclass body runs.
 */
public abstract class Hilt_ZenbeTroApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The supplier runs only when the manager first needs the component, not when the field is
   * initialised.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerZenbeTroApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_ZenbeTroApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag makes a second call do nothing, so the fields are never injected twice.
    if (!injected) {
      injected = true;
      ((ZenbeTroApp_GeneratedInjector) generatedComponent()).injectZenbeTroApp(UnsafeCasts.<ZenbeTroApp>unsafeCast(this));
    }
  }
}
