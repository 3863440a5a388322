/*
 * Registers CashfreeViewModel with Hilt's ViewModel lookup through two map entries keyed by its
 * class name: one binding it as a ViewModel, one holding a boolean that marks the key as present.
 */
package tech.dorbevex.retailer.ui.wallet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CashfreeViewModel_HiltModules {
  /**
   * Only holds the nested modules, so it is never instantiated.
   */
  private CashfreeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(CashfreeViewModel.class)
    public abstract ViewModel binds(CashfreeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(CashfreeViewModel.class)
    public static boolean provide() {

      // Return value doesn't matter, we just need a value for the @Provides method.
      return true;
    }
  }
}
