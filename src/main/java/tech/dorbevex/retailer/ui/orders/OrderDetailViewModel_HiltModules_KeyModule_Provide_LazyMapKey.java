/*
 * Pairs the KeyModule map key's class-name string with a static field whose declared type is
 * OrderDetailViewModel.
 */
package tech.dorbevex.retailer.ui.orders;

public final class OrderDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OrderDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.orders.OrderDetailViewModel";
}
