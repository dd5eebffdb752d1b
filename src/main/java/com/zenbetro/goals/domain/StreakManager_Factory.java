/*
 * Makes StreakManager instances for Dagger. create wraps a UserStatsDao provider, and each get
 * fetches the DAO and passes it to newInstance, which runs the single-argument constructor.
 */
package com.zenbetro.goals.domain;

import com.zenbetro.goals.data.UserStatsDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StreakManager_Factory implements Factory<StreakManager> {
  private final Provider<UserStatsDao> userStatsDaoProvider;

  private StreakManager_Factory(Provider<UserStatsDao> userStatsDaoProvider) {
    this.userStatsDaoProvider = userStatsDaoProvider;
  }

  @Override
  public StreakManager get() {
    // The DAO is fetched on every call rather than kept in this factory.
    return newInstance(userStatsDaoProvider.get());
  }

  public static StreakManager_Factory create(Provider<UserStatsDao> userStatsDaoProvider) {
    return new StreakManager_Factory(userStatsDaoProvider);
  }

  public static StreakManager newInstance(UserStatsDao userStatsDao) {
    return new StreakManager(userStatsDao);
  }
}
