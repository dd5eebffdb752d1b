/*
 * Builds OnboardingViewModel objects for Dagger from providers of Context, AppPreferences and
 * AchievementRepository. create stores the providers. get reads each provider on request and
 * passes the values to newInstance, which calls the OnboardingViewModel constructor.
 */
package com.zenbetro.ui.onboarding;

import android.content.Context;

import com.zenbetro.core.preferences.AppPreferences;
import com.zenbetro.retroachievements.AchievementRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<AchievementRepository> achievementRepositoryProvider;

  /**
   * Private, so callers go through create. The arguments arrive in the same order as the
   * OnboardingViewModel constructor parameters.
   */
  private OnboardingViewModel_Factory(Provider<Context> contextProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<AchievementRepository> achievementRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.achievementRepositoryProvider = achievementRepositoryProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Each call reads all three providers again, so calling get twice yields two distinct view
    // models.
    return newInstance(contextProvider.get(), preferencesProvider.get(), achievementRepositoryProvider.get());
  }

  public static OnboardingViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<AchievementRepository> achievementRepositoryProvider) {
    return new OnboardingViewModel_Factory(contextProvider, preferencesProvider, achievementRepositoryProvider);
  }

  public static OnboardingViewModel newInstance(Context context, AppPreferences preferences,
      AchievementRepository achievementRepository) {
    return new OnboardingViewModel(context, preferences, achievementRepository);
  }
}
