/*
 * Sets the two dependency fields of the application object from providers. Dagger obtains an
 * instance through create and calls injectMembers. The static helpers write the fields directly,
 * so those fields cannot be private.
 */
package com.zenbetro;

import com.zenbetro.core.preferences.AppPreferences;
import com.zenbetro.retroachievements.AchievementRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ZenbeTroApp_MembersInjector implements MembersInjector<ZenbeTroApp> {
  private final Provider<AchievementRepository> achievementRepositoryProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private ZenbeTroApp_MembersInjector(Provider<AchievementRepository> achievementRepositoryProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.achievementRepositoryProvider = achievementRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Pulls a value from each provider at the moment of injection, the repository first and then the
   * preferences, so every call asks the providers again.
   */
  @Override
  public void injectMembers(ZenbeTroApp instance) {
    injectAchievementRepository(instance, achievementRepositoryProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  public static MembersInjector<ZenbeTroApp> create(
      Provider<AchievementRepository> achievementRepositoryProvider,
      Provider<AppPreferences> preferencesProvider) {
    return new ZenbeTroApp_MembersInjector(achievementRepositoryProvider, preferencesProvider);
  }

  /**
   * A plain field write with no null check, so whatever the caller passes, null included, is
   * stored as is.
   */
  public static void injectAchievementRepository(ZenbeTroApp instance,
      AchievementRepository achievementRepository) {
    instance.achievementRepository = achievementRepository;
  }

  public static void injectPreferences(ZenbeTroApp instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }
}
