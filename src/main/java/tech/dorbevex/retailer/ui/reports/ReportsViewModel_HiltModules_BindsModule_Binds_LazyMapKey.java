/*
 * Names ReportsViewModel as a string map key; the typed field keeps the class referenced.
 */
package tech.dorbevex.retailer.ui.reports;

public final class ReportsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.reports.ReportsViewModel";

  static ReportsViewModel keepFieldType;
}
