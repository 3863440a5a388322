/*
 * Registers RechargeViewModel in Hilt's ViewModel maps under a lazy class key. KeyModule adds a
 * true marker entry that records the type as injectable, and BindsModule maps the same key to the
 * instance, typed as ViewModel.
 */
package tech.dorbevex.retailer.ui.recharge;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RechargeViewModel_HiltModules {
  private RechargeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(RechargeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(RechargeViewModel.class)
    public abstract ViewModel binds(RechargeViewModel vm);
  }
}
