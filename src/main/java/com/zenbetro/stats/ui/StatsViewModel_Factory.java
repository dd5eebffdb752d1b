package com.zenbetro.stats.ui;

import com.zenbetro.stats.domain.StatsAggregator;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a StatsViewModel from a StatsAggregator. create stores the aggregator provider, and each
 * get asks it once and hands the result to newInstance.
 */
public final class StatsViewModel_Factory implements Factory<StatsViewModel> {
  private final Provider<StatsAggregator> statsAggregatorProvider;

  private StatsViewModel_Factory(Provider<StatsAggregator> statsAggregatorProvider) {
    this.statsAggregatorProvider = statsAggregatorProvider;
  }

  @Override
  public StatsViewModel get() {
    // A new view model is built on every call, and any reuse of view models is left to the caller.
    return newInstance(statsAggregatorProvider.get());
  }

  public static StatsViewModel_Factory create(Provider<StatsAggregator> statsAggregatorProvider) {
    return new StatsViewModel_Factory(statsAggregatorProvider);
  }

  /**
   * Lets tests or callers with a ready aggregator build the view model without a provider.
   */
  public static StatsViewModel newInstance(StatsAggregator statsAggregator) {
    return new StatsViewModel(statsAggregator);
  }
}
