/*
 * Wraps the key module's boolean entry in a Dagger factory; a single shared instance is returned
 * by create, and get always gives true by delegating to the module.
 */
package tech.dorbevex.retailer.ui.wallet;

import dagger.internal.Factory;

public final class WalletLedgerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WalletLedgerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WalletLedgerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built on the first create call.
   */
  private static final class InstanceHolder {
    static final WalletLedgerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WalletLedgerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
