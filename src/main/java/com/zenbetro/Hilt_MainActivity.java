/*
 * Hilt base for the launcher activity. The constructor registers a listener that injects the
 * activity once, as soon as a context is attached. The activity component is made lazily by
 * componentManager, and injection and generatedComponent both use that one instance. onCreate
 * takes the SavedStateHandleHolder from that component and gives it creation extras when it is
 * invalid. onDestroy clears the holder.
 */
package com.zenbetro;

import android.os.Bundle;
import androidx.activity.ComponentActivity;
import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of MainActivity. It injects the activity as soon as a context is available, hands
 * the retained component its SavedStateHandle extras, and answers view-model requests with the
 * Hilt factory, so hiltViewModel() can build the @HiltViewModel classes.
 */
public abstract class Hilt_MainActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  private SavedStateHandleHolder savedStateHandleHolder;

  private ActivityComponentManager componentManager;

  private boolean injected = false;

  Hilt_MainActivity() {
    super();
    // ComponentActivity fires this listener inside its own onCreate, so the fields are filled by
    // the time MainActivity's super.onCreate returns.
    addOnContextAvailableListener(context -> inject());
  }

  @CallSuper
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
    if (savedStateHandleHolder.isInvalid()) {
      savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // The component manager is built on the first call, whether that comes from inject or from
    // onCreate.
    if (componentManager == null) {
      componentManager = new ActivityComponentManager(this);
    }
    return componentManager;
  }

  protected void inject() {
    // The flag makes a second call do nothing, so injection happens at most once for each
    // instance.
    if (!injected) {
      injected = true;
      ((MainActivity_GeneratedInjector) generatedComponent()).injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
