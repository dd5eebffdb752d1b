/*
 * Builds GoalCompletionService objects for Dagger. create stores providers for a GoalRepository
 * and a RewardEngine. Each get call pulls one value from each provider and passes them to
 * newInstance, which calls the two-argument constructor directly.
 */
package com.zenbetro.goals.domain;

import com.zenbetro.goals.data.GoalRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GoalCompletionService_Factory implements Factory<GoalCompletionService> {
  private final Provider<GoalRepository> goalRepoProvider;

  private final Provider<RewardEngine> rewardEngineProvider;

  private GoalCompletionService_Factory(Provider<GoalRepository> goalRepoProvider,
      Provider<RewardEngine> rewardEngineProvider) {
    this.goalRepoProvider = goalRepoProvider;
    this.rewardEngineProvider = rewardEngineProvider;
  }

  @Override
  public GoalCompletionService get() {
    // Arguments go in constructor order, repository first and reward engine second, so both lists
    // must change together.
    return newInstance(goalRepoProvider.get(), rewardEngineProvider.get());
  }

  public static GoalCompletionService_Factory create(Provider<GoalRepository> goalRepoProvider,
      Provider<RewardEngine> rewardEngineProvider) {
    return new GoalCompletionService_Factory(goalRepoProvider, rewardEngineProvider);
  }

  public static GoalCompletionService newInstance(GoalRepository goalRepo,
      RewardEngine rewardEngine) {
    return new GoalCompletionService(goalRepo, rewardEngine);
  }
}
