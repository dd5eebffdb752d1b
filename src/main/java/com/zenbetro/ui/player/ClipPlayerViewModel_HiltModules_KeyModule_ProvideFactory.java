/*
 * Wraps KeyModule.provide as a Boolean factory. get boxes the always-true result, and create
 * returns one shared instance, built when the holder class first loads.
 */
package com.zenbetro.ui.player;

import dagger.internal.Factory;

public final class ClipPlayerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ClipPlayerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ClipPlayerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ClipPlayerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ClipPlayerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
