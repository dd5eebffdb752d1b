package com.zenbetro.goals.ui;

public final class GoalsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the BindsModule key exactly so both map entries share one key.
   */
  public static String lazyClassKeyName = "com.zenbetro.goals.ui.GoalsViewModel";

  // Holds a reference to the keyed view model type.
  static GoalsViewModel keepFieldType;
}
