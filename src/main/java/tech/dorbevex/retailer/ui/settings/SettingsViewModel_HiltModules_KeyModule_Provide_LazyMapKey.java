/*
 * Names SettingsViewModel as a string key for the marker map; the typed field keeps the class
 * referenced.
 */
package tech.dorbevex.retailer.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
