/*
 * Supplies RetroAchievementsApi objects, which need no dependencies, so one shared factory object
 * serves every caller of create.
 */
package com.zenbetro.retroachievements;

import dagger.internal.Factory;

public final class RetroAchievementsApi_Factory implements Factory<RetroAchievementsApi> {
  @Override
  public RetroAchievementsApi get() {
    // Each get builds a fresh api object, and the factory keeps no state between calls.
    return newInstance();
  }

  public static RetroAchievementsApi_Factory create() {
    // The holder class is initialised only on first use, and the JVM runs that initialisation
    // once, so every call returns the same factory.
    return InstanceHolder.INSTANCE;
  }

  public static RetroAchievementsApi newInstance() {
    return new RetroAchievementsApi();
  }

  private static final class InstanceHolder {
    static final RetroAchievementsApi_Factory INSTANCE = new RetroAchievementsApi_Factory();
  }
}
