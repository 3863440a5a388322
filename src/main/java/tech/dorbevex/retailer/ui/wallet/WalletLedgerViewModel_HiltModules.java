/*
 * Registers WalletLedgerViewModel with Hilt's ViewModel lookup through two map entries keyed by
 * its class name: a binding to the ViewModel type and a boolean whose only role is to mark the key
 * as present.
 */
package tech.dorbevex.retailer.ui.wallet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WalletLedgerViewModel_HiltModules {
  /**
   * Holds only the nested modules; never instantiated.
   */
  private WalletLedgerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(WalletLedgerViewModel.class)
    public abstract ViewModel binds(WalletLedgerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(WalletLedgerViewModel.class)
    public static boolean provide() {

      // Return value doesn't matter, we just need a value for the @Provides method.
      return true;
    }
  }
}
