/*
 * Builds ThumbnailGenerator objects from a Context provider. get reads the provider on each call
 * and passes the Context to newInstance, which runs the constructor.
 */
package com.zenbetro.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ThumbnailGenerator_Factory implements Factory<ThumbnailGenerator> {
  private final Provider<Context> contextProvider;

  private ThumbnailGenerator_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ThumbnailGenerator get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Returns a new factory on every call and does not read the provider yet.
   */
  public static ThumbnailGenerator_Factory create(Provider<Context> contextProvider) {
    return new ThumbnailGenerator_Factory(contextProvider);
  }

  public static ThumbnailGenerator newInstance(Context context) {
    return new ThumbnailGenerator(context);
  }
}
