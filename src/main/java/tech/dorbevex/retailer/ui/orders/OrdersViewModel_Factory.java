/*
 * Builds OrdersViewModel instances from one RetailerRepository provider. get() fetches a
 * repository and hands it to newInstance. Either create overload can be used: a javax.inject
 * provider is wrapped into the dagger.internal type, so the field always holds the same kind of
 * provider.
 */
package tech.dorbevex.retailer.ui.orders;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.RetailerRepository;

public final class OrdersViewModel_Factory implements Factory<OrdersViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  public OrdersViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
  }

  @Override
  public OrdersViewModel get() {
    // A fresh provider call on each get(), so repository sharing follows the provider's scope.
    return newInstance(retailerRepositoryProvider.get());
  }

  public static OrdersViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider) {
    return new OrdersViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider));
  }

  public static OrdersViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider) {
    return new OrdersViewModel_Factory(retailerRepositoryProvider);
  }

  /**
   * Bypasses providers entirely and calls the constructor with the given repository.
   */
  public static OrdersViewModel newInstance(RetailerRepository retailerRepository) {
    return new OrdersViewModel(retailerRepository);
  }
}
