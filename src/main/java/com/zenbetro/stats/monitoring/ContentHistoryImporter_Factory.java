/*
 * Builds a ContentHistoryImporter from a GameStatsRepository. create stores the repository
 * provider, and each get asks it once and passes the result to newInstance, which runs the
 * constructor.
 */
package com.zenbetro.stats.monitoring;

import com.zenbetro.stats.data.GameStatsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ContentHistoryImporter_Factory implements Factory<ContentHistoryImporter> {
  private final Provider<GameStatsRepository> gameRepoProvider;

  private ContentHistoryImporter_Factory(Provider<GameStatsRepository> gameRepoProvider) {
    this.gameRepoProvider = gameRepoProvider;
  }

  @Override
  public ContentHistoryImporter get() {
    // A new importer is built on every call, and whether the repository inside is shared depends
    // on the provider.
    return newInstance(gameRepoProvider.get());
  }

  public static ContentHistoryImporter_Factory create(
      Provider<GameStatsRepository> gameRepoProvider) {
    return new ContentHistoryImporter_Factory(gameRepoProvider);
  }

  /**
   * Usable with a ready repository and no provider, for example when building an importer by hand.
   */
  public static ContentHistoryImporter newInstance(GameStatsRepository gameRepo) {
    return new ContentHistoryImporter(gameRepo);
  }
}
