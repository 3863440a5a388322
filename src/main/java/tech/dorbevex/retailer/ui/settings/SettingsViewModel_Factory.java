/*
 * Makes SettingsViewModel objects for dependency injection by obtaining a LockStateManager and an
 * AuthRepository from two providers held in final fields. get() fetches both on every call and
 * forwards them to newInstance, which runs the constructor. The create overloads take either
 * javax.inject or Dagger providers; the former are wrapped with Providers.asDaggerProvider before
 * storage.
 */
package tech.dorbevex.retailer.ui.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.core.security.LockStateManager;
import tech.dorbevex.retailer.data.repository.AuthRepository;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<LockStateManager> lockStateManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public SettingsViewModel_Factory(Provider<LockStateManager> lockStateManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.lockStateManagerProvider = lockStateManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The lock manager comes before the auth repository, matching the SettingsViewModel
    // constructor. Whether either object is reused depends on its own scoping.
    return newInstance(lockStateManagerProvider.get(), authRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(
      javax.inject.Provider<LockStateManager> lockStateManagerProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    return new SettingsViewModel_Factory(Providers.asDaggerProvider(lockStateManagerProvider), Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static SettingsViewModel_Factory create(
      Provider<LockStateManager> lockStateManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SettingsViewModel_Factory(lockStateManagerProvider, authRepositoryProvider);
  }

  public static SettingsViewModel newInstance(LockStateManager lockStateManager,
      AuthRepository authRepository) {
    return new SettingsViewModel(lockStateManager, authRepository);
  }
}
