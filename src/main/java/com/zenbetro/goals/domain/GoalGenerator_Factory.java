/*
 * Supplies GoalGenerator objects to Dagger from four providers: a goal repository, a game-stats
 * repository, a session repository and an achievement repository. create captures the providers
 * once. Each get resolves all four in that order and hands them to newInstance, which invokes the
 * constructor. newInstance can also be called with ready objects and bypasses the providers
 * entirely.
 */
package com.zenbetro.goals.domain;

import com.zenbetro.goals.data.GoalRepository;
import com.zenbetro.retroachievements.AchievementRepository;
import com.zenbetro.stats.data.GameStatsRepository;
import com.zenbetro.stats.data.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GoalGenerator_Factory implements Factory<GoalGenerator> {
  private final Provider<GoalRepository> goalRepoProvider;

  private final Provider<GameStatsRepository> gameRepoProvider;

  private final Provider<SessionRepository> sessionRepoProvider;

  private final Provider<AchievementRepository> achievementRepoProvider;

  /**
   * Private, so instances come only through create.
   */
  private GoalGenerator_Factory(Provider<GoalRepository> goalRepoProvider,
      Provider<GameStatsRepository> gameRepoProvider,
      Provider<SessionRepository> sessionRepoProvider,
      Provider<AchievementRepository> achievementRepoProvider) {
    this.goalRepoProvider = goalRepoProvider;
    this.gameRepoProvider = gameRepoProvider;
    this.sessionRepoProvider = sessionRepoProvider;
    this.achievementRepoProvider = achievementRepoProvider;
  }

  @Override
  public GoalGenerator get() {
    // Every call asks each provider again, so whether two GoalGenerators share repositories
    // depends on how those bindings are scoped. The argument order mirrors the GoalGenerator
    // constructor.
    return newInstance(goalRepoProvider.get(), gameRepoProvider.get(), sessionRepoProvider.get(), achievementRepoProvider.get());
  }

  public static GoalGenerator_Factory create(Provider<GoalRepository> goalRepoProvider,
      Provider<GameStatsRepository> gameRepoProvider,
      Provider<SessionRepository> sessionRepoProvider,
      Provider<AchievementRepository> achievementRepoProvider) {
    return new GoalGenerator_Factory(goalRepoProvider, gameRepoProvider, sessionRepoProvider, achievementRepoProvider);
  }

  public static GoalGenerator newInstance(GoalRepository goalRepo, GameStatsRepository gameRepo,
      SessionRepository sessionRepo, AchievementRepository achievementRepo) {
    return new GoalGenerator(goalRepo, gameRepo, sessionRepo, achievementRepo);
  }
}
