/*
 * Builds a GameStatsRepository from a GameDao. create stores the provider, and each get asks it
 * for a DAO and hands that to newInstance.
 */
package com.zenbetro.stats.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GameStatsRepository_Factory implements Factory<GameStatsRepository> {
  private final Provider<GameDao> gameDaoProvider;

  private GameStatsRepository_Factory(Provider<GameDao> gameDaoProvider) {
    this.gameDaoProvider = gameDaoProvider;
  }

  @Override
  public GameStatsRepository get() {
    // A new repository is built on every call; whether the DAO inside is shared depends on the
    // provider.
    return newInstance(gameDaoProvider.get());
  }

  public static GameStatsRepository_Factory create(Provider<GameDao> gameDaoProvider) {
    return new GameStatsRepository_Factory(gameDaoProvider);
  }

  public static GameStatsRepository newInstance(GameDao gameDao) {
    return new GameStatsRepository(gameDao);
  }
}
