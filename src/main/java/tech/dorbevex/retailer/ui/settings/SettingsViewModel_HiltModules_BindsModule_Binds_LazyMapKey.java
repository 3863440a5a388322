/*
 * Names SettingsViewModel as a string map key; the typed field keeps the class referenced.
 */
package tech.dorbevex.retailer.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
