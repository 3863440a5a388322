/*
 * Creates CouponPurchaseViewModel instances for injection. get resolves the retailer repository
 * provider first, then the PAN services repository provider, and passes both to newInstance, which
 * calls the constructor directly. No instance is cached, so each get call yields a new view model.
 * The create overloads only build the factory and wrap javax.inject providers where needed.
 */
package tech.dorbevex.retailer.ui.coupon;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.PanServicesRepository;
import tech.dorbevex.retailer.data.repository.RetailerRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CouponPurchaseViewModel_Factory implements Factory<CouponPurchaseViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  private final Provider<PanServicesRepository> panServicesRepositoryProvider;

  public CouponPurchaseViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<PanServicesRepository> panServicesRepositoryProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
    this.panServicesRepositoryProvider = panServicesRepositoryProvider;
  }

  @Override
  public CouponPurchaseViewModel get() {
    return newInstance(retailerRepositoryProvider.get(), panServicesRepositoryProvider.get());
  }

  public static CouponPurchaseViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider,
      javax.inject.Provider<PanServicesRepository> panServicesRepositoryProvider) {
    // Wrapping with Providers.asDaggerProvider lets callers that hold javax.inject providers reach
    // the dagger.internal constructor.
    return new CouponPurchaseViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider), Providers.asDaggerProvider(panServicesRepositoryProvider));
  }

  public static CouponPurchaseViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<PanServicesRepository> panServicesRepositoryProvider) {
    return new CouponPurchaseViewModel_Factory(retailerRepositoryProvider, panServicesRepositoryProvider);
  }

  public static CouponPurchaseViewModel newInstance(RetailerRepository retailerRepository,
      PanServicesRepository panServicesRepository) {
    // Static, so component code can build the view model from repositories it has already
    // resolved, without going through a factory object.
    return new CouponPurchaseViewModel(retailerRepository, panServicesRepository);
  }
}
