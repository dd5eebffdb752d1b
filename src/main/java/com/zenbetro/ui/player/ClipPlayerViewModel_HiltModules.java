/*
 * Registers ClipPlayerViewModel with Hilt's view model lookup. One module binds it into the
 * ViewModel map, and the other adds its class key to the key set.
 */
package com.zenbetro.ui.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ClipPlayerViewModel_HiltModules {
  private ClipPlayerViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ClipPlayerViewModel.class)
    public abstract ViewModel binds(ClipPlayerViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ClipPlayerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
