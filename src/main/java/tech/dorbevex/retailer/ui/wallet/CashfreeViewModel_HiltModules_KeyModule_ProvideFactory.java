/*
 * Exposes the key module's boolean entry as a Dagger factory; one shared instance serves all
 * callers, and get always yields true through the module's provide method.
 */
package tech.dorbevex.retailer.ui.wallet;

import dagger.internal.Factory;

public final class CashfreeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CashfreeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CashfreeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built on the first create call.
   */
  private static final class InstanceHolder {
    static final CashfreeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CashfreeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
