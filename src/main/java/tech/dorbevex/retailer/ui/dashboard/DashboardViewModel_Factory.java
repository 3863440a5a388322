/*
 * Produces DashboardViewModel objects from a retailer repository and an auth repository. get
 * resolves the retailer provider before the auth provider and forwards both to newInstance, which
 * runs the constructor. The factory keeps no instance, so each get returns a fresh view model.
 */
package tech.dorbevex.retailer.ui.dashboard;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.AuthRepository;
import tech.dorbevex.retailer.data.repository.RetailerRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DashboardViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DashboardViewModel get() {
    return newInstance(retailerRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static DashboardViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    // This overload adapts javax.inject providers with Providers.asDaggerProvider; the other
    // create passes dagger.internal providers straight to the constructor.
    return new DashboardViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static DashboardViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new DashboardViewModel_Factory(retailerRepositoryProvider, authRepositoryProvider);
  }

  public static DashboardViewModel newInstance(RetailerRepository retailerRepository,
      AuthRepository authRepository) {
    // The argument order follows the DashboardViewModel constructor: retailer repository first,
    // then auth repository.
    return new DashboardViewModel(retailerRepository, authRepository);
  }
}
