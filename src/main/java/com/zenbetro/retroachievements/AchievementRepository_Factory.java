/*
 * Builds an AchievementRepository from a RetroAchievementsApi and AppPreferences, both taken from
 * providers. create wraps the two providers in a factory, and each get call asks each provider
 * once and passes the results to newInstance, which runs the constructor.
 */
package com.zenbetro.retroachievements;

import com.zenbetro.core.preferences.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AchievementRepository_Factory implements Factory<AchievementRepository> {
  private final Provider<RetroAchievementsApi> apiProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private AchievementRepository_Factory(Provider<RetroAchievementsApi> apiProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.apiProvider = apiProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public AchievementRepository get() {
    // The api is fetched before the preferences, in constructor order. Nothing is cached here, so
    // a new repository is built on every get.
    return newInstance(apiProvider.get(), preferencesProvider.get());
  }

  public static AchievementRepository_Factory create(Provider<RetroAchievementsApi> apiProvider,
      Provider<AppPreferences> preferencesProvider) {
    return new AchievementRepository_Factory(apiProvider, preferencesProvider);
  }

  /**
   * Lets a caller that already holds both values build a repository without going through
   * providers.
   */
  public static AchievementRepository newInstance(RetroAchievementsApi api,
      AppPreferences preferences) {
    return new AchievementRepository(api, preferences);
  }
}
