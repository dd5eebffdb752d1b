/*
 * Builds a PlaytimeTracker from a GameStatsRepository and a SessionRepository. create stores one
 * provider for each, and each get asks both once and hands the results to newInstance. The same
 * pair of repositories also builds StatsAggregator.
 */
package com.zenbetro.stats.domain;

import com.zenbetro.stats.data.GameStatsRepository;
import com.zenbetro.stats.data.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlaytimeTracker_Factory implements Factory<PlaytimeTracker> {
  private final Provider<GameStatsRepository> gameRepoProvider;

  private final Provider<SessionRepository> sessionRepoProvider;

  private PlaytimeTracker_Factory(Provider<GameStatsRepository> gameRepoProvider,
      Provider<SessionRepository> sessionRepoProvider) {
    this.gameRepoProvider = gameRepoProvider;
    this.sessionRepoProvider = sessionRepoProvider;
  }

  @Override
  public PlaytimeTracker get() {
    // The game repository is fetched before the session repository, in constructor order. A new
    // tracker is built per call, and whether the repositories are shared depends on their
    // providers.
    return newInstance(gameRepoProvider.get(), sessionRepoProvider.get());
  }

  public static PlaytimeTracker_Factory create(Provider<GameStatsRepository> gameRepoProvider,
      Provider<SessionRepository> sessionRepoProvider) {
    return new PlaytimeTracker_Factory(gameRepoProvider, sessionRepoProvider);
  }

  /**
   * Usable directly when both repositories are already at hand, bypassing providers.
   */
  public static PlaytimeTracker newInstance(GameStatsRepository gameRepo,
      SessionRepository sessionRepo) {
    return new PlaytimeTracker(gameRepo, sessionRepo);
  }
}
