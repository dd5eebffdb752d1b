package com.zenbetro.goals.ui;

public final class GoalsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Map key string; it must equal GoalsViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "com.zenbetro.goals.ui.GoalsViewModel";

  // Holds a reference to the keyed view model type.
  static GoalsViewModel keepFieldType;
}
