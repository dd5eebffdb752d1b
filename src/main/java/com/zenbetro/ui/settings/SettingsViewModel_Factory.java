/*
 * Builds SettingsViewModel instances for dependency injection. create stores three providers. Each
 * get call takes the current Context, AppPreferences and AchievementRepository from those
 * providers and passes them to newInstance, which calls the view model constructor directly.
 */
package com.zenbetro.ui.settings;

import android.content.Context;

import com.zenbetro.core.preferences.AppPreferences;
import com.zenbetro.retroachievements.AchievementRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<AchievementRepository> achievementRepoProvider;

  // Private, so instances come only through create. The providers are kept unresolved until get
  // runs.
  private SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<AchievementRepository> achievementRepoProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.achievementRepoProvider = achievementRepoProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Resolves the three providers in argument order on every call, so each call builds a new view
    // model. Nothing is cached here.
    return newInstance(contextProvider.get(), preferencesProvider.get(), achievementRepoProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<AchievementRepository> achievementRepoProvider) {
    return new SettingsViewModel_Factory(contextProvider, preferencesProvider, achievementRepoProvider);
  }

  // Static, so a caller that already holds the three dependencies can build the view model without
  // any providers.
  public static SettingsViewModel newInstance(Context context, AppPreferences preferences,
      AchievementRepository achievementRepo) {
    return new SettingsViewModel(context, preferences, achievementRepo);
  }
}
