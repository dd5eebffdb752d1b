/*
 * A Dagger Factory for a Boolean: get() calls the static provide(), which forwards to
 * SettingsViewModel_HiltModules.KeyModule.provide(), so every get() asks that method again rather
 * than holding a value of its own.
 */
package com.zenbetro.ui.settings;

import dagger.internal.Factory;

public final class SettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * The factory is stateless, so one instance is shared. get() boxes the constant true.
   */
  public static SettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates so the value is defined only in KeyModule.provide.
   */
  public static boolean provide() {
    return SettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class creates the single instance only when create() first reads INSTANCE,
   * and JVM class initialization runs that once even if first calls overlap.
   */
  private static final class InstanceHolder {
    static final SettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
