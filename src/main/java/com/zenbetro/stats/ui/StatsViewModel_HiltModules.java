/*
 * Registers StatsViewModel with Hilt's view model lookup through two Dagger modules. BindsModule
 * adds the view model itself to a map keyed by its class. KeyModule adds the same key to a key
 * set, so the lookup knows the class is provided.
 */
package com.zenbetro.stats.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StatsViewModel_HiltModules {
  /**
   * The outer class only groups the two modules and is never instantiated.
   */
  private StatsViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Binds the concrete StatsViewModel as a ViewModel map entry. The lazy key names the class by
     * a string, not by a class literal.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(StatsViewModel.class)
    public abstract ViewModel binds(StatsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Only the key's presence matters, and the value is the constant true.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(StatsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
