/*
 * Builds a StatsAggregator from a GameStatsRepository and a SessionRepository. create stores one
 * provider for each, and each get asks both once and passes the results to newInstance. The same
 * pair of repositories also builds PlaytimeTracker.
 */
package com.zenbetro.stats.domain;

import com.zenbetro.stats.data.GameStatsRepository;
import com.zenbetro.stats.data.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StatsAggregator_Factory implements Factory<StatsAggregator> {
  private final Provider<GameStatsRepository> gameRepoProvider;

  private final Provider<SessionRepository> sessionRepoProvider;

  private StatsAggregator_Factory(Provider<GameStatsRepository> gameRepoProvider,
      Provider<SessionRepository> sessionRepoProvider) {
    this.gameRepoProvider = gameRepoProvider;
    this.sessionRepoProvider = sessionRepoProvider;
  }

  @Override
  public StatsAggregator get() {
    // The game repository is requested first, then the session repository, in constructor order.
    // Every call yields a new aggregator.
    return newInstance(gameRepoProvider.get(), sessionRepoProvider.get());
  }

  public static StatsAggregator_Factory create(Provider<GameStatsRepository> gameRepoProvider,
      Provider<SessionRepository> sessionRepoProvider) {
    return new StatsAggregator_Factory(gameRepoProvider, sessionRepoProvider);
  }

  /**
   * Lets callers or tests pass ready repositories and skip the providers entirely.
   */
  public static StatsAggregator newInstance(GameStatsRepository gameRepo,
      SessionRepository sessionRepo) {
    return new StatsAggregator(gameRepo, sessionRepo);
  }
}
