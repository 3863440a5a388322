/*
 * BindsModule enters CouponPurchaseViewModel into a class-keyed map as a ViewModel. KeyModule
 * enters a constant true under the same key, so the key can be read without creating the view
 * model.
 */
package tech.dorbevex.retailer.ui.coupon;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Dagger modules that register {@link CouponPurchaseViewModel} in the ViewModel map, keyed by its
 * class.
 */
public final class CouponPurchaseViewModel_HiltModules {
  private CouponPurchaseViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(CouponPurchaseViewModel.class)
    public abstract ViewModel binds(CouponPurchaseViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(CouponPurchaseViewModel.class)
    public static boolean provide() {
      // The value carries no data; the key alone identifies the class.
      return true;
    }
  }
}
