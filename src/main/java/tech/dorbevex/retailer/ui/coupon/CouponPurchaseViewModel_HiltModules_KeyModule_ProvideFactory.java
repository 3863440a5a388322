/*
 * Stateless factory for KeyModule's constant entry. create always returns one shared instance, and
 * get delegates to KeyModule.provide, boxing its true into a Boolean.
 */
package tech.dorbevex.retailer.ui.coupon;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CouponPurchaseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CouponPurchaseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CouponPurchaseViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized on the first create call, so the JVM builds the single
     * instance lazily and without explicit locking.
     */
    static final CouponPurchaseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CouponPurchaseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
