/*
 * Registers OrderDetailViewModel under one lazy class key in two separate maps. KeyModule puts a
 * boolean flag into its map, and BindsModule puts the view model itself into a map of ViewModel
 * values. Every constructor here is private, so these classes are used only for their annotations
 * and static or abstract methods.
 */
package tech.dorbevex.retailer.ui.orders;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link OrderDetailViewModel} in the view-model maps.
 */
public final class OrderDetailViewModel_HiltModules {
  private OrderDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(OrderDetailViewModel.class)
    public static boolean provide() {
      // Always true, so the entry carries nothing beyond the presence of its key.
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
    @LazyClassKey(OrderDetailViewModel.class)
    public abstract ViewModel binds(OrderDetailViewModel viewModel);
  }
}
