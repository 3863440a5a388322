/*
 * Builds WalletRepository objects from the mobile API service, token storage and a kotlinx Json
 * instance. The factory stores one provider per dependency and resolves all three on each get()
 * call. It then passes them through newInstance to the constructor, so every call yields a new
 * wallet repository.
 */
package tech.dorbevex.retailer.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.serialization.json.Json;

import tech.dorbevex.retailer.core.network.MobileApiService;
import tech.dorbevex.retailer.core.security.TokenStorage;

public final class WalletRepository_Factory implements Factory<WalletRepository> {
  private final Provider<MobileApiService> apiProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<Json> jsonProvider;

  public WalletRepository_Factory(Provider<MobileApiService> apiProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public WalletRepository get() {
    // Providers are queried in constructor order, api, token storage, then Json; if any throws, no
    // repository is returned.
    return newInstance(apiProvider.get(), tokenStorageProvider.get(), jsonProvider.get());
  }

  public static WalletRepository_Factory create(
      javax.inject.Provider<MobileApiService> apiProvider,
      javax.inject.Provider<TokenStorage> tokenStorageProvider,
      javax.inject.Provider<Json> jsonProvider) {
    // Each javax.inject provider is converted separately to Dagger's Provider type, keeping the
    // positional order the constructor relies on.
    return new WalletRepository_Factory(Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(tokenStorageProvider), Providers.asDaggerProvider(jsonProvider));
  }

  public static WalletRepository_Factory create(Provider<MobileApiService> apiProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<Json> jsonProvider) {
    return new WalletRepository_Factory(apiProvider, tokenStorageProvider, jsonProvider);
  }

  /**
   * Direct construction path when all three dependencies are already available; the argument order
   * must match WalletRepository's constructor.
   */
  public static WalletRepository newInstance(MobileApiService api, TokenStorage tokenStorage,
      Json json) {
    return new WalletRepository(api, tokenStorage, json);
  }
}
