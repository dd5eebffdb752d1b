/*
 * Supplies ClipTrimmer objects. create always returns the same shared factory, while get and
 * newInstance build a new ClipTrimmer on each call.
 */
package com.zenbetro.storage;

import dagger.internal.Factory;

public final class ClipTrimmer_Factory implements Factory<ClipTrimmer> {
  @Override
  public ClipTrimmer get() {
    return newInstance();
  }

  public static ClipTrimmer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ClipTrimmer newInstance() {
    return new ClipTrimmer();
  }

  private static final class InstanceHolder {
    static final ClipTrimmer_Factory INSTANCE = new ClipTrimmer_Factory();
  }
}
