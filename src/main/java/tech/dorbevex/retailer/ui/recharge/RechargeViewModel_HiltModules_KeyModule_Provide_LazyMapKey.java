/*
 * Names RechargeViewModel as a string key for the marker map; the typed field keeps the class
 * referenced.
 */
package tech.dorbevex.retailer.ui.recharge;

public final class RechargeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.recharge.RechargeViewModel";

  static RechargeViewModel keepFieldType;
}
