/*
 * Holds StatsViewModel's fully qualified name, the string key for the binds entry.
 */
package com.zenbetro.stats.ui;

public final class StatsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StatsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zenbetro.stats.ui.StatsViewModel";
}
