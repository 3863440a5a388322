/*
 * Enters VleRegistrationViewModel into Hilt's ViewModel maps under a lazy class key. KeyModule
 * supplies a true marker entry that declares the type injectable, and BindsModule binds the
 * instance under the same key, typed as ViewModel.
 */
package tech.dorbevex.retailer.ui.vle;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VleRegistrationViewModel_HiltModules {
  private VleRegistrationViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(VleRegistrationViewModel.class)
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
    @LazyClassKey(VleRegistrationViewModel.class)
    public abstract ViewModel binds(VleRegistrationViewModel vm);
  }
}
