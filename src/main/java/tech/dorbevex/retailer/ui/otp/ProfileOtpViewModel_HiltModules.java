/*
 * Registers ProfileOtpViewModel under one lazy class key in two maps. KeyModule adds a true flag,
 * and BindsModule adds the view model typed as ViewModel. Private constructors keep every class
 * here from being instantiated.
 */
package tech.dorbevex.retailer.ui.otp;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link ProfileOtpViewModel} in the view-model maps.
 */
public final class ProfileOtpViewModel_HiltModules {
  private ProfileOtpViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ProfileOtpViewModel.class)
    public static boolean provide() {
      // Always true; only the key distinguishes this entry.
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
    @LazyClassKey(ProfileOtpViewModel.class)
    public abstract ViewModel binds(ProfileOtpViewModel viewModel);
  }
}
