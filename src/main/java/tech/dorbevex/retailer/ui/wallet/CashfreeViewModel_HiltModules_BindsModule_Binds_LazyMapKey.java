/*
 * Holds the CashfreeViewModel name used as the lazy key for the binds map entry.
 */
package tech.dorbevex.retailer.ui.wallet;

public final class CashfreeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.wallet.CashfreeViewModel";

  static CashfreeViewModel keepFieldType;
}
