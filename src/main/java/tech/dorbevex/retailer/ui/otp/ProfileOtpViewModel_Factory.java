/*
 * Builds ProfileOtpViewModel instances from two providers, one for RetailerRepository and one for
 * PanServicesRepository. get() draws one object from each provider and passes both to newInstance
 * in constructor order. The create overloads differ only in the provider type they accept. The
 * javax.inject versions are wrapped individually, so both fields end up holding dagger.internal
 * providers.
 */
package tech.dorbevex.retailer.ui.otp;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.PanServicesRepository;
import tech.dorbevex.retailer.data.repository.RetailerRepository;

public final class ProfileOtpViewModel_Factory implements Factory<ProfileOtpViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  private final Provider<PanServicesRepository> panServicesRepositoryProvider;

  public ProfileOtpViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<PanServicesRepository> panServicesRepositoryProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
    this.panServicesRepositoryProvider = panServicesRepositoryProvider;
  }

  @Override
  public ProfileOtpViewModel get() {
    // Java evaluates arguments left to right, so the retailer provider is always queried before
    // the PAN services provider. If the first call throws, the second provider is never reached.
    return newInstance(retailerRepositoryProvider.get(), panServicesRepositoryProvider.get());
  }

  public static ProfileOtpViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider,
      javax.inject.Provider<PanServicesRepository> panServicesRepositoryProvider) {
    // Each argument is wrapped separately, so the two providers may come from different sources.
    return new ProfileOtpViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider), Providers.asDaggerProvider(panServicesRepositoryProvider));
  }

  public static ProfileOtpViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<PanServicesRepository> panServicesRepositoryProvider) {
    return new ProfileOtpViewModel_Factory(retailerRepositoryProvider, panServicesRepositoryProvider);
  }

  /**
   * The argument order must match the ProfileOtpViewModel constructor: retailer repository first,
   * then PAN services repository.
   */
  public static ProfileOtpViewModel newInstance(RetailerRepository retailerRepository,
      PanServicesRepository panServicesRepository) {
    return new ProfileOtpViewModel(retailerRepository, panServicesRepository);
  }
}
