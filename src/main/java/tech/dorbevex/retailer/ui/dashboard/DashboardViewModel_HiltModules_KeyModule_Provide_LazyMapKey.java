/*
 * The KeyModule counterpart of the BindsModule key placeholder, holding the same
 * DashboardViewModel name so that entries in both maps share one string key.
 */
package tech.dorbevex.retailer.ui.dashboard;

/**
 * A class to act as a placeholder for the map key. Anyone with a reference to tech.dorbevex.retailer.ui.dashboard.DashboardViewModel can
 * use this as a key in a {@code Map<String, Provider<ViewModel>>}.
 */
public final class DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.dashboard.DashboardViewModel";

  /** Placeholder reference for the key type. */
  static DashboardViewModel keepFieldType;
}
