/*
 * Builds OrderDetailViewModel instances for the dependency graph. The factory keeps one
 * RetailerRepository provider; each get() asks that provider for a repository and passes it to
 * newInstance. Both create overloads lead to the same constructor, and the javax.inject form is
 * wrapped first, so the stored field is always the dagger.internal Provider.
 */
package tech.dorbevex.retailer.ui.orders;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.RetailerRepository;

public final class OrderDetailViewModel_Factory implements Factory<OrderDetailViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  public OrderDetailViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
  }

  @Override
  public OrderDetailViewModel get() {
    // The provider is queried on every call, so whether two view models share a repository depends
    // on that provider's scope, not on this factory.
    return newInstance(retailerRepositoryProvider.get());
  }

  public static OrderDetailViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider) {
    return new OrderDetailViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider));
  }

  public static OrderDetailViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider) {
    return new OrderDetailViewModel_Factory(retailerRepositoryProvider);
  }

  /**
   * Direct constructor call with no provider involved, usable when a repository is already in
   * hand.
   */
  public static OrderDetailViewModel newInstance(RetailerRepository retailerRepository) {
    return new OrderDetailViewModel(retailerRepository);
  }
}
