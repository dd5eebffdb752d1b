/*
 * Supplies ClipExporter objects to Dagger from a Context provider and a ThumbnailGenerator
 * provider. create stores both providers. Each get resolves them in that order and passes them to
 * newInstance, which calls the constructor directly.
 */
package com.zenbetro.recording;

import android.content.Context;

import com.zenbetro.storage.ThumbnailGenerator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClipExporter_Factory implements Factory<ClipExporter> {
  private final Provider<Context> contextProvider;

  private final Provider<ThumbnailGenerator> thumbnailGeneratorProvider;

  private ClipExporter_Factory(Provider<Context> contextProvider,
      Provider<ThumbnailGenerator> thumbnailGeneratorProvider) {
    this.contextProvider = contextProvider;
    this.thumbnailGeneratorProvider = thumbnailGeneratorProvider;
  }

  @Override
  public ClipExporter get() {
    // Both providers are consulted on each call, so the ThumbnailGenerator is shared between
    // exporters only if its binding is scoped.
    return newInstance(contextProvider.get(), thumbnailGeneratorProvider.get());
  }

  public static ClipExporter_Factory create(Provider<Context> contextProvider,
      Provider<ThumbnailGenerator> thumbnailGeneratorProvider) {
    return new ClipExporter_Factory(contextProvider, thumbnailGeneratorProvider);
  }

  public static ClipExporter newInstance(Context context,
      ThumbnailGenerator thumbnailGenerator) {
    return new ClipExporter(context, thumbnailGenerator);
  }
}
