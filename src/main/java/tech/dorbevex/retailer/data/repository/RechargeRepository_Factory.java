/*
 * Produces RechargeRepository objects from three dependencies: the mobile API service, token
 * storage and a kotlinx Json instance. get() resolves each stored provider and hands the results
 * to newInstance. No repository is cached by the factory itself, so repeated calls construct
 * separate instances.
 */
package tech.dorbevex.retailer.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.serialization.json.Json;

import tech.dorbevex.retailer.core.network.MobileApiService;
import tech.dorbevex.retailer.core.security.TokenStorage;

public final class RechargeRepository_Factory implements Factory<RechargeRepository> {
  private final Provider<MobileApiService> apiProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<Json> jsonProvider;

  public RechargeRepository_Factory(Provider<MobileApiService> apiProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public RechargeRepository get() {
    // The arguments follow the constructor's order of api, token storage and Json; a provider that
    // throws stops the repository from being built.
    return newInstance(apiProvider.get(), tokenStorageProvider.get(), jsonProvider.get());
  }

  public static RechargeRepository_Factory create(
      javax.inject.Provider<MobileApiService> apiProvider,
      javax.inject.Provider<TokenStorage> tokenStorageProvider,
      javax.inject.Provider<Json> jsonProvider) {
    // Adapts each javax.inject provider to Dagger's Provider type so that both create overloads
    // share one constructor.
    return new RechargeRepository_Factory(Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(tokenStorageProvider), Providers.asDaggerProvider(jsonProvider));
  }

  public static RechargeRepository_Factory create(Provider<MobileApiService> apiProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<Json> jsonProvider) {
    return new RechargeRepository_Factory(apiProvider, tokenStorageProvider, jsonProvider);
  }

  /**
   * Lets callers that already hold the three dependencies construct the repository without going
   * through providers.
   */
  public static RechargeRepository newInstance(MobileApiService api, TokenStorage tokenStorage,
      Json json) {
    return new RechargeRepository(api, tokenStorage, json);
  }
}
