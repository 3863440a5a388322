/*
 * Holds the CashfreeViewModel name used as the lazy key for the key-module map entry.
 */
package tech.dorbevex.retailer.ui.wallet;

public final class CashfreeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.wallet.CashfreeViewModel";

  static CashfreeViewModel keepFieldType;
}
