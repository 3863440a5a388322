/*
 * Builds RechargeViewModel objects for dependency injection by pulling a RetailerRepository and a
 * RechargeRepository from two stored providers each time get() runs. The two static create
 * overloads take either javax.inject or Dagger providers and wrap the former with
 * Providers.asDaggerProvider. newInstance makes the plain constructor call, so code that already
 * holds both repositories can skip the providers.
 */
package tech.dorbevex.retailer.ui.recharge;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.RechargeRepository;
import tech.dorbevex.retailer.data.repository.RetailerRepository;

public final class RechargeViewModel_Factory implements Factory<RechargeViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  private final Provider<RechargeRepository> rechargeRepositoryProvider;

  public RechargeViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<RechargeRepository> rechargeRepositoryProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
    this.rechargeRepositoryProvider = rechargeRepositoryProvider;
  }

  @Override
  public RechargeViewModel get() {
    // Both providers are asked on every call, so whether the repositories are shared or fresh
    // depends on how they are scoped, not on this factory. The retailer-then-recharge order
    // matches the constructor's parameters.
    return newInstance(retailerRepositoryProvider.get(), rechargeRepositoryProvider.get());
  }

  public static RechargeViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider,
      javax.inject.Provider<RechargeRepository> rechargeRepositoryProvider) {
    return new RechargeViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider), Providers.asDaggerProvider(rechargeRepositoryProvider));
  }

  public static RechargeViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<RechargeRepository> rechargeRepositoryProvider) {
    return new RechargeViewModel_Factory(retailerRepositoryProvider, rechargeRepositoryProvider);
  }

  public static RechargeViewModel newInstance(RetailerRepository retailerRepository,
      RechargeRepository rechargeRepository) {
    return new RechargeViewModel(retailerRepository, rechargeRepository);
  }
}
