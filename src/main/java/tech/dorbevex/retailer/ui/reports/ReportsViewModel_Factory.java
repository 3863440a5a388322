/*
 * Creates ReportsViewModel objects for dependency injection by taking a RetailerRepository and a
 * WalletRepository from two providers stored at construction and passing them to the constructor.
 * Callers reach the factory through either create overload: javax.inject providers are first
 * wrapped with Providers.asDaggerProvider, and Dagger providers are kept as they are. newInstance
 * is the direct path used by get().
 */
package tech.dorbevex.retailer.ui.reports;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.RetailerRepository;
import tech.dorbevex.retailer.data.repository.WalletRepository;

public final class ReportsViewModel_Factory implements Factory<ReportsViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  public ReportsViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public ReportsViewModel get() {
    // Each call queries both providers again, so any sharing of repositories comes from their
    // scoping. The argument order must stay retailer first, then wallet.
    return newInstance(retailerRepositoryProvider.get(), walletRepositoryProvider.get());
  }

  public static ReportsViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider,
      javax.inject.Provider<WalletRepository> walletRepositoryProvider) {
    return new ReportsViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider), Providers.asDaggerProvider(walletRepositoryProvider));
  }

  public static ReportsViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new ReportsViewModel_Factory(retailerRepositoryProvider, walletRepositoryProvider);
  }

  public static ReportsViewModel newInstance(RetailerRepository retailerRepository,
      WalletRepository walletRepository) {
    return new ReportsViewModel(retailerRepository, walletRepository);
  }
}
