/*
 * Holds the KeyModule map key's class name alongside a static field typed as OrdersViewModel.
 */
package tech.dorbevex.retailer.ui.orders;

public final class OrdersViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OrdersViewModel keepFieldType;

  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.orders.OrdersViewModel";
}
