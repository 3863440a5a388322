/*
 * Creates RetailerRepository instances from the mobile API service and a kotlinx Json instance
 * only; unlike its sibling repositories, it takes no token storage. Each get() resolves both
 * providers and constructs a new repository through newInstance.
 */
package tech.dorbevex.retailer.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.serialization.json.Json;

import tech.dorbevex.retailer.core.network.MobileApiService;

public final class RetailerRepository_Factory implements Factory<RetailerRepository> {
  private final Provider<MobileApiService> apiProvider;

  private final Provider<Json> jsonProvider;

  public RetailerRepository_Factory(Provider<MobileApiService> apiProvider,
      Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public RetailerRepository get() {
    // The API service is resolved before Json, matching the constructor's parameter order.
    return newInstance(apiProvider.get(), jsonProvider.get());
  }

  public static RetailerRepository_Factory create(
      javax.inject.Provider<MobileApiService> apiProvider,
      javax.inject.Provider<Json> jsonProvider) {
    // Both javax.inject providers are wrapped as Dagger providers before being stored.
    return new RetailerRepository_Factory(Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(jsonProvider));
  }

  public static RetailerRepository_Factory create(Provider<MobileApiService> apiProvider,
      Provider<Json> jsonProvider) {
    return new RetailerRepository_Factory(apiProvider, jsonProvider);
  }

  /**
   * Constructs the repository directly from ready dependencies.
   */
  public static RetailerRepository newInstance(MobileApiService api, Json json) {
    return new RetailerRepository(api, json);
  }
}
