/*
 * Makes RewardEngine instances for Dagger. create wraps a UserStatsDao provider, and each get
 * fetches the DAO and passes it to newInstance, which runs the single-argument constructor.
 */
package com.zenbetro.goals.domain;

import com.zenbetro.goals.data.UserStatsDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RewardEngine_Factory implements Factory<RewardEngine> {
  private final Provider<UserStatsDao> userStatsDaoProvider;

  private RewardEngine_Factory(Provider<UserStatsDao> userStatsDaoProvider) {
    this.userStatsDaoProvider = userStatsDaoProvider;
  }

  @Override
  public RewardEngine get() {
    // The DAO is fetched on every call rather than kept in this factory.
    return newInstance(userStatsDaoProvider.get());
  }

  public static RewardEngine_Factory create(Provider<UserStatsDao> userStatsDaoProvider) {
    return new RewardEngine_Factory(userStatsDaoProvider);
  }

  public static RewardEngine newInstance(UserStatsDao userStatsDao) {
    return new RewardEngine(userStatsDao);
  }
}
