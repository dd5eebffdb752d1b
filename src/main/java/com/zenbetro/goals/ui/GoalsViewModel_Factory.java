/*
 * Builds GoalsViewModel objects from four providers: a goal repository, a GoalGenerator, a
 * RewardEngine and a StreakManager. create stores the providers, and get resolves all four and
 * passes them to newInstance, which calls the constructor. GoalGenerator, RewardEngine and
 * StreakManager have their own factories in the domain package. Resolving them here can therefore
 * build their repositories and DAO in turn, so one get may create a small graph of objects.
 */
package com.zenbetro.goals.ui;

import com.zenbetro.goals.data.GoalRepository;
import com.zenbetro.goals.domain.GoalGenerator;
import com.zenbetro.goals.domain.RewardEngine;
import com.zenbetro.goals.domain.StreakManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GoalsViewModel_Factory implements Factory<GoalsViewModel> {
  private final Provider<GoalRepository> goalRepositoryProvider;

  private final Provider<GoalGenerator> goalGeneratorProvider;

  private final Provider<RewardEngine> rewardEngineProvider;

  private final Provider<StreakManager> streakManagerProvider;

  /**
   * Private; callers obtain the factory through create, which takes the providers in the same
   * order.
   */
  private GoalsViewModel_Factory(Provider<GoalRepository> goalRepositoryProvider,
      Provider<GoalGenerator> goalGeneratorProvider, Provider<RewardEngine> rewardEngineProvider,
      Provider<StreakManager> streakManagerProvider) {
    this.goalRepositoryProvider = goalRepositoryProvider;
    this.goalGeneratorProvider = goalGeneratorProvider;
    this.rewardEngineProvider = rewardEngineProvider;
    this.streakManagerProvider = streakManagerProvider;
  }

  @Override
  public GoalsViewModel get() {
    // Providers are resolved left to right in constructor order. If one throws, no view model is
    // created and the values already fetched are simply dropped.
    return newInstance(goalRepositoryProvider.get(), goalGeneratorProvider.get(), rewardEngineProvider.get(), streakManagerProvider.get());
  }

  public static GoalsViewModel_Factory create(Provider<GoalRepository> goalRepositoryProvider,
      Provider<GoalGenerator> goalGeneratorProvider, Provider<RewardEngine> rewardEngineProvider,
      Provider<StreakManager> streakManagerProvider) {
    return new GoalsViewModel_Factory(goalRepositoryProvider, goalGeneratorProvider, rewardEngineProvider, streakManagerProvider);
  }

  public static GoalsViewModel newInstance(GoalRepository goalRepository,
      GoalGenerator goalGenerator, RewardEngine rewardEngine, StreakManager streakManager) {
    return new GoalsViewModel(goalRepository, goalGenerator, rewardEngine, streakManager);
  }
}
