/*
 * Builds a WalletLedgerViewModel from a wallet repository provider. The provider is kept and
 * called on each get, so every call yields a new ViewModel with a freshly requested repository;
 * create accepts either provider type, wrapping javax.inject ones.
 */
package tech.dorbevex.retailer.ui.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.WalletRepository;

public final class WalletLedgerViewModel_Factory implements Factory<WalletLedgerViewModel> {
  private final Provider<WalletRepository> walletRepositoryProvider;

  public WalletLedgerViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public WalletLedgerViewModel get() {
    return newInstance(walletRepositoryProvider.get());
  }

  public static WalletLedgerViewModel_Factory create(
      javax.inject.Provider<WalletRepository> walletRepositoryProvider) {
    return new WalletLedgerViewModel_Factory(Providers.asDaggerProvider(walletRepositoryProvider));
  }

  public static WalletLedgerViewModel_Factory create(
      Provider<WalletRepository> walletRepositoryProvider) {
    return new WalletLedgerViewModel_Factory(walletRepositoryProvider);
  }

  /**
   * Construction without a provider, shared by get and by callers already holding a repository.
   */
  public static WalletLedgerViewModel newInstance(WalletRepository walletRepository) {
    return new WalletLedgerViewModel(walletRepository);
  }
}
