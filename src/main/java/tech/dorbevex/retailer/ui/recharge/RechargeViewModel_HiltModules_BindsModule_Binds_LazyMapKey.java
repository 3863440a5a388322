/*
 * Names RechargeViewModel as a string map key; the typed field keeps the class referenced.
 */
package tech.dorbevex.retailer.ui.recharge;

public final class RechargeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.recharge.RechargeViewModel";

  static RechargeViewModel keepFieldType;
}
