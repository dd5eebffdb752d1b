/*
 * Builds a SessionRepository from a SessionDao and a GameDao. create stores the two providers, and
 * each get asks both once and passes the results to newInstance, which runs the constructor.
 */
package com.zenbetro.stats.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionRepository_Factory implements Factory<SessionRepository> {
  private final Provider<SessionDao> sessionDaoProvider;

  private final Provider<GameDao> gameDaoProvider;

  private SessionRepository_Factory(Provider<SessionDao> sessionDaoProvider,
      Provider<GameDao> gameDaoProvider) {
    this.sessionDaoProvider = sessionDaoProvider;
    this.gameDaoProvider = gameDaoProvider;
  }

  @Override
  public SessionRepository get() {
    // The session DAO comes first, matching the constructor. If either provider throws, no
    // repository is built.
    return newInstance(sessionDaoProvider.get(), gameDaoProvider.get());
  }

  public static SessionRepository_Factory create(Provider<SessionDao> sessionDaoProvider,
      Provider<GameDao> gameDaoProvider) {
    return new SessionRepository_Factory(sessionDaoProvider, gameDaoProvider);
  }

  /**
   * Both DAOs go straight to the constructor with no checks here, so a null from the caller
   * reaches the repository as is.
   */
  public static SessionRepository newInstance(SessionDao sessionDao, GameDao gameDao) {
    return new SessionRepository(sessionDao, gameDao);
  }
}
