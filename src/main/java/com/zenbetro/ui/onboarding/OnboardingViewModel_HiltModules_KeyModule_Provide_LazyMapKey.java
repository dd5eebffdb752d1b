/*
 * Holds OnboardingViewModel's fully qualified class name, which must stay in step with the class.
 */
package com.zenbetro.ui.onboarding;

public final class OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.zenbetro.ui.onboarding.OnboardingViewModel";

  static OnboardingViewModel keepFieldType;
}
