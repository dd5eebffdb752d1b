/*
 * Holds ClipPlayerViewModel's fully qualified class name, which must match the class.
 */
package com.zenbetro.ui.player;

public final class ClipPlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.zenbetro.ui.player.ClipPlayerViewModel";

  static ClipPlayerViewModel keepFieldType;
}
