/*
 * Holds LibraryViewModel's fully qualified class name, which must match the class.
 */
package com.zenbetro.ui.library;

public final class LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.zenbetro.ui.library.LibraryViewModel";

  static LibraryViewModel keepFieldType;
}
