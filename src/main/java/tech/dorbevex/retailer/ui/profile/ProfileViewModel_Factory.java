/*
 * Builds ProfileViewModel instances from three providers: RetailerRepository, AuthRepository and
 * LockStateManager. On each get(), the factory pulls one object from every provider and passes all
 * three to newInstance. The two create overloads feed the same constructor. The javax.inject
 * variant wraps each provider into the dagger.internal type first, so the three fields are always
 * dagger.internal providers.
 */
package tech.dorbevex.retailer.ui.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.core.security.LockStateManager;
import tech.dorbevex.retailer.data.repository.AuthRepository;
import tech.dorbevex.retailer.data.repository.RetailerRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<LockStateManager> lockStateManagerProvider;

  public ProfileViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<LockStateManager> lockStateManagerProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.lockStateManagerProvider = lockStateManagerProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Arguments are evaluated left to right, so the providers are queried in a fixed order:
    // retailer, then auth, then lock state. An exception from an earlier provider stops the later
    // ones from being called. Each get() queries all three again, so sharing depends on each
    // provider's scope.
    return newInstance(retailerRepositoryProvider.get(), authRepositoryProvider.get(), lockStateManagerProvider.get());
  }

  public static ProfileViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider,
      javax.inject.Provider<LockStateManager> lockStateManagerProvider) {
    // Wraps each javax.inject provider separately. Passing the three in the wrong order would not
    // compile, because each parameter has a distinct generic type.
    return new ProfileViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider), Providers.asDaggerProvider(lockStateManagerProvider));
  }

  public static ProfileViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<LockStateManager> lockStateManagerProvider) {
    return new ProfileViewModel_Factory(retailerRepositoryProvider, authRepositoryProvider, lockStateManagerProvider);
  }

  /**
   * Constructor order is retailer repository, auth repository, lock state manager. This static
   * path skips every provider, so the caller supplies ready objects.
   */
  public static ProfileViewModel newInstance(RetailerRepository retailerRepository,
      AuthRepository authRepository, LockStateManager lockStateManager) {
    return new ProfileViewModel(retailerRepository, authRepository, lockStateManager);
  }
}
