/*
 * Pairs the BindsModule map key's class-name string with a never-assigned static field whose
 * declared type is OrderDetailViewModel.
 */
package tech.dorbevex.retailer.ui.orders;

public final class OrderDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static OrderDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.orders.OrderDetailViewModel";
}
