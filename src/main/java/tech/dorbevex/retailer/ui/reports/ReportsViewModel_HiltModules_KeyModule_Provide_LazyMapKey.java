/*
 * Names ReportsViewModel as a string key for the marker map; the typed field keeps the class
 * referenced.
 */
package tech.dorbevex.retailer.ui.reports;

public final class ReportsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.reports.ReportsViewModel";

  static ReportsViewModel keepFieldType;
}
