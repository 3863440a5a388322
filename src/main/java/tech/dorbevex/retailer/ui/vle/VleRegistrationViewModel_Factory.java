/*
 * Produces VleRegistrationViewModel objects for dependency injection from a RetailerRepository and
 * a PanServicesRepository, each fetched from its own provider on every get() call. The constructor
 * only stores the providers. The static create overloads accept javax.inject providers, wrapping
 * each with Providers.asDaggerProvider, or Dagger providers unchanged. newInstance performs the
 * constructor call for callers that already hold both repositories.
 */
package tech.dorbevex.retailer.ui.vle;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.PanServicesRepository;
import tech.dorbevex.retailer.data.repository.RetailerRepository;

public final class VleRegistrationViewModel_Factory implements Factory<VleRegistrationViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  private final Provider<PanServicesRepository> panServicesRepositoryProvider;

  public VleRegistrationViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<PanServicesRepository> panServicesRepositoryProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
    this.panServicesRepositoryProvider = panServicesRepositoryProvider;
  }

  @Override
  public VleRegistrationViewModel get() {
    // No instance is cached here, so two get() calls yield two view models. The repositories may
    // still be shared if their providers are scoped. The retailer-then-PAN order mirrors the
    // constructor's parameters.
    return newInstance(retailerRepositoryProvider.get(), panServicesRepositoryProvider.get());
  }

  public static VleRegistrationViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider,
      javax.inject.Provider<PanServicesRepository> panServicesRepositoryProvider) {
    return new VleRegistrationViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider), Providers.asDaggerProvider(panServicesRepositoryProvider));
  }

  public static VleRegistrationViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<PanServicesRepository> panServicesRepositoryProvider) {
    return new VleRegistrationViewModel_Factory(retailerRepositoryProvider, panServicesRepositoryProvider);
  }

  public static VleRegistrationViewModel newInstance(RetailerRepository retailerRepository,
      PanServicesRepository panServicesRepository) {
    return new VleRegistrationViewModel(retailerRepository, panServicesRepository);
  }
}
