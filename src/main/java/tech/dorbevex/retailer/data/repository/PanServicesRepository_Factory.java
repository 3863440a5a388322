/*
 * Creates PanServicesRepository instances from the mobile API service, token storage and a kotlinx
 * Json instance. The three providers are kept as fields and resolved on every get() call. Their
 * results pass through newInstance to the constructor, so each call returns a new repository.
 */
package tech.dorbevex.retailer.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.serialization.json.Json;

import tech.dorbevex.retailer.core.network.MobileApiService;
import tech.dorbevex.retailer.core.security.TokenStorage;

public final class PanServicesRepository_Factory implements Factory<PanServicesRepository> {
  private final Provider<MobileApiService> apiProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<Json> jsonProvider;

  public PanServicesRepository_Factory(Provider<MobileApiService> apiProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public PanServicesRepository get() {
    // Providers are resolved in the order api, token storage, Json, matching the constructor's
    // parameters; any provider failure prevents construction.
    return newInstance(apiProvider.get(), tokenStorageProvider.get(), jsonProvider.get());
  }

  public static PanServicesRepository_Factory create(
      javax.inject.Provider<MobileApiService> apiProvider,
      javax.inject.Provider<TokenStorage> tokenStorageProvider,
      javax.inject.Provider<Json> jsonProvider) {
    // The three javax.inject providers are each wrapped as Dagger providers before the shared
    // constructor stores them.
    return new PanServicesRepository_Factory(Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(tokenStorageProvider), Providers.asDaggerProvider(jsonProvider));
  }

  public static PanServicesRepository_Factory create(Provider<MobileApiService> apiProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<Json> jsonProvider) {
    return new PanServicesRepository_Factory(apiProvider, tokenStorageProvider, jsonProvider);
  }

  /**
   * Builds the repository directly from ready dependencies, bypassing providers entirely.
   */
  public static PanServicesRepository newInstance(MobileApiService api, TokenStorage tokenStorage,
      Json json) {
    return new PanServicesRepository(api, tokenStorage, json);
  }
}
