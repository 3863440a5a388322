/*
 * Builds a CashfreeViewModel from three providers: a retailer repository, a wallet repository and
 * the Cashfree bridge. The providers are stored at construction and asked only when get runs, so
 * each get pulls current dependencies and returns a new ViewModel. Two create overloads accept
 * either javax.inject or Dagger providers; the javax ones are wrapped first so the fields keep one
 * type.
 */
package tech.dorbevex.retailer.ui.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.RetailerRepository;
import tech.dorbevex.retailer.data.repository.WalletRepository;

public final class CashfreeViewModel_Factory implements Factory<CashfreeViewModel> {
  private final Provider<RetailerRepository> retailerRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<CashfreeSdkBridge> sdkBridgeProvider;

  public CashfreeViewModel_Factory(Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<CashfreeSdkBridge> sdkBridgeProvider) {
    this.retailerRepositoryProvider = retailerRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.sdkBridgeProvider = sdkBridgeProvider;
  }

  @Override
  public CashfreeViewModel get() {
    // Providers are called in constructor-argument order: retailer repository, wallet repository,
    // then bridge; a provider that throws stops creation before any ViewModel exists.
    return newInstance(retailerRepositoryProvider.get(), walletRepositoryProvider.get(), sdkBridgeProvider.get());
  }

  public static CashfreeViewModel_Factory create(
      javax.inject.Provider<RetailerRepository> retailerRepositoryProvider,
      javax.inject.Provider<WalletRepository> walletRepositoryProvider,
      javax.inject.Provider<CashfreeSdkBridge> sdkBridgeProvider) {
    return new CashfreeViewModel_Factory(Providers.asDaggerProvider(retailerRepositoryProvider), Providers.asDaggerProvider(walletRepositoryProvider), Providers.asDaggerProvider(sdkBridgeProvider));
  }

  public static CashfreeViewModel_Factory create(
      Provider<RetailerRepository> retailerRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<CashfreeSdkBridge> sdkBridgeProvider) {
    return new CashfreeViewModel_Factory(retailerRepositoryProvider, walletRepositoryProvider, sdkBridgeProvider);
  }

  /**
   * Direct construction without providers, used by get and callable by code that already holds the
   * three dependencies.
   */
  public static CashfreeViewModel newInstance(RetailerRepository retailerRepository,
      WalletRepository walletRepository, CashfreeSdkBridge sdkBridge) {
    return new CashfreeViewModel(retailerRepository, walletRepository, sdkBridge);
  }
}
