/*
 * Holds the WalletLedgerViewModel name used as the lazy key for the key-module map entry.
 */
package tech.dorbevex.retailer.ui.wallet;

public final class WalletLedgerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.wallet.WalletLedgerViewModel";

  static WalletLedgerViewModel keepFieldType;
}
