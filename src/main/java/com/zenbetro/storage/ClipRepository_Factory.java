/*
 * Builds ClipRepository objects for Dagger from six providers: Context, ClipDao, MediaStoreHelper,
 * ClipExporter, ClipTrimmer and ThumbnailGenerator. create wraps the providers in a new factory.
 * get reads one value from each provider at call time and passes them to newInstance, which calls
 * the ClipRepository constructor directly. The factory stores the providers, not their values, so
 * every get call asks them again.
 */
package com.zenbetro.storage;

import android.content.Context;

import com.zenbetro.core.database.ClipDao;
import com.zenbetro.recording.ClipExporter;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClipRepository_Factory implements Factory<ClipRepository> {
  /**
   * The fields follow the order of the ClipRepository constructor parameters, and get and
   * newInstance rely on that same order.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ClipDao> clipDaoProvider;

  private final Provider<MediaStoreHelper> mediaStoreHelperProvider;

  private final Provider<ClipExporter> clipExporterProvider;

  private final Provider<ClipTrimmer> clipTrimmerProvider;

  private final Provider<ThumbnailGenerator> thumbnailGeneratorProvider;

  /**
   * Private, so instances are made only through create.
   */
  private ClipRepository_Factory(Provider<Context> contextProvider,
      Provider<ClipDao> clipDaoProvider, Provider<MediaStoreHelper> mediaStoreHelperProvider,
      Provider<ClipExporter> clipExporterProvider, Provider<ClipTrimmer> clipTrimmerProvider,
      Provider<ThumbnailGenerator> thumbnailGeneratorProvider) {
    this.contextProvider = contextProvider;
    this.clipDaoProvider = clipDaoProvider;
    this.mediaStoreHelperProvider = mediaStoreHelperProvider;
    this.clipExporterProvider = clipExporterProvider;
    this.clipTrimmerProvider = clipTrimmerProvider;
    this.thumbnailGeneratorProvider = thumbnailGeneratorProvider;
  }

  @Override
  public ClipRepository get() {
    // Each call reads all six providers in constructor-argument order. Whether repositories share
    // a dependency depends on how that provider is scoped.
    return newInstance(contextProvider.get(), clipDaoProvider.get(), mediaStoreHelperProvider.get(), clipExporterProvider.get(), clipTrimmerProvider.get(), thumbnailGeneratorProvider.get());
  }

  public static ClipRepository_Factory create(Provider<Context> contextProvider,
      Provider<ClipDao> clipDaoProvider, Provider<MediaStoreHelper> mediaStoreHelperProvider,
      Provider<ClipExporter> clipExporterProvider, Provider<ClipTrimmer> clipTrimmerProvider,
      Provider<ThumbnailGenerator> thumbnailGeneratorProvider) {
    return new ClipRepository_Factory(contextProvider, clipDaoProvider, mediaStoreHelperProvider, clipExporterProvider, clipTrimmerProvider, thumbnailGeneratorProvider);
  }

  public static ClipRepository newInstance(Context context, ClipDao clipDao,
      MediaStoreHelper mediaStoreHelper, ClipExporter clipExporter, ClipTrimmer clipTrimmer,
      ThumbnailGenerator thumbnailGenerator) {
    return new ClipRepository(context, clipDao, mediaStoreHelper, clipExporter, clipTrimmer, thumbnailGenerator);
  }
}
