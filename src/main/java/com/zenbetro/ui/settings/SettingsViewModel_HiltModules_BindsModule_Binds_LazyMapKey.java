/*
 * Holds the class name string used as the lazy key for the BindsModule map entry.
 */
package com.zenbetro.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.zenbetro.ui.settings.SettingsViewModel";

  @SuppressWarnings("nullness")
  static SettingsViewModel keepFieldType;
}
