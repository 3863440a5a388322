/*
 * Stores DashboardViewModel's fully qualified name as a string for BindsModule's map key. Since it
 * is a literal, renaming or moving the class leaves it stale unless it is changed too.
 */
package tech.dorbevex.retailer.ui.dashboard;

/**
 * A class to act as a placeholder for the map key. Anyone with a reference to tech.dorbevex.retailer.ui.dashboard.DashboardViewModel can
 * use this as a key in a {@code Map<String, Provider<ViewModel>>}.
 */
public final class DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.dashboard.DashboardViewModel";

  /** Placeholder reference for the key type. */
  static DashboardViewModel keepFieldType;
}
