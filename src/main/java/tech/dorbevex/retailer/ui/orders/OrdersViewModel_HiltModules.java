/*
 * Registers OrdersViewModel under the same lazy class key in two maps. KeyModule contributes a
 * boolean flag, and BindsModule contributes the view model as a ViewModel. The private
 * constructors leave only the annotated methods in use.
 */
package tech.dorbevex.retailer.ui.orders;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link OrdersViewModel} in the view-model maps.
 */
public final class OrdersViewModel_HiltModules {
  private OrdersViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(OrdersViewModel.class)
    public static boolean provide() {
      // Constant true: the key is the only meaningful part of this entry.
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
    @LazyClassKey(OrdersViewModel.class)
    public abstract ViewModel binds(OrdersViewModel viewModel);
  }
}
