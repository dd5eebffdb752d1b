/*
 * Builds LibraryViewModel objects for Dagger from providers of Context, ClipRepository and
 * AppPreferences. create stores the providers. get reads each provider when a view model is
 * requested and passes the values to newInstance, which calls the LibraryViewModel constructor.
 */
package com.zenbetro.ui.library;

import android.content.Context;

import com.zenbetro.core.preferences.AppPreferences;
import com.zenbetro.storage.ClipRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClipRepository> clipRepositoryProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private LibraryViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClipRepository> clipRepositoryProvider, Provider<AppPreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.clipRepositoryProvider = clipRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public LibraryViewModel get() {
    // Providers are read in constructor order on every call. Each new view model gets whatever
    // instances the providers return at that moment, shared or fresh depending on each binding.
    return newInstance(contextProvider.get(), clipRepositoryProvider.get(), preferencesProvider.get());
  }

  public static LibraryViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClipRepository> clipRepositoryProvider,
      Provider<AppPreferences> preferencesProvider) {
    return new LibraryViewModel_Factory(contextProvider, clipRepositoryProvider, preferencesProvider);
  }

  public static LibraryViewModel newInstance(Context context, ClipRepository clipRepository,
      AppPreferences preferences) {
    return new LibraryViewModel(context, clipRepository, preferences);
  }
}
