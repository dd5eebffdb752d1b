/*
 * Builds ClipPlayerViewModel objects from a ClipRepository provider. get reads the provider on
 * each call, and newInstance calls the constructor with the repository it receives.
 */
package com.zenbetro.ui.player;

import com.zenbetro.storage.ClipRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClipPlayerViewModel_Factory implements Factory<ClipPlayerViewModel> {
  private final Provider<ClipRepository> clipRepositoryProvider;

  private ClipPlayerViewModel_Factory(Provider<ClipRepository> clipRepositoryProvider) {
    this.clipRepositoryProvider = clipRepositoryProvider;
  }

  @Override
  public ClipPlayerViewModel get() {
    // The provider is queried anew on each call, and each call builds a new view model.
    return newInstance(clipRepositoryProvider.get());
  }

  public static ClipPlayerViewModel_Factory create(
      Provider<ClipRepository> clipRepositoryProvider) {
    return new ClipPlayerViewModel_Factory(clipRepositoryProvider);
  }

  public static ClipPlayerViewModel newInstance(ClipRepository clipRepository) {
    return new ClipPlayerViewModel(clipRepository);
  }
}
