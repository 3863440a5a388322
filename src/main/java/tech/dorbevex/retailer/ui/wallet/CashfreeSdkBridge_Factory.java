/*
 * Supplies CashfreeSdkBridge instances to Dagger; the factory itself is one shared object, but
 * each get builds a new bridge.
 */
package tech.dorbevex.retailer.ui.wallet;

import dagger.internal.Factory;

public final class CashfreeSdkBridge_Factory implements Factory<CashfreeSdkBridge> {
  @Override
  public CashfreeSdkBridge get() {
    return newInstance();
  }

  public static CashfreeSdkBridge_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CashfreeSdkBridge newInstance() {
    return new CashfreeSdkBridge();
  }

  /**
   * Loaded on the first create call, so the shared factory is built lazily.
   */
  private static final class InstanceHolder {
    static final CashfreeSdkBridge_Factory INSTANCE = new CashfreeSdkBridge_Factory();
  }
}
