/*
 * Builds an AuthRepository from four dependencies: the mobile API service, token storage, a
 * kotlinx Json instance and the lock state manager. The factory stores a provider for each one.
 * get() resolves all four in constructor order and forwards them through newInstance, so every
 * call yields a new repository.
 */
package tech.dorbevex.retailer.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.serialization.json.Json;

import tech.dorbevex.retailer.core.network.MobileApiService;
import tech.dorbevex.retailer.core.security.LockStateManager;
import tech.dorbevex.retailer.core.security.TokenStorage;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<MobileApiService> apiProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<Json> jsonProvider;

  /**
   * AuthRepository is the only repository factory in this set that also depends on
   * LockStateManager; the others take at most the API service, token storage and Json.
   */
  private final Provider<LockStateManager> lockStateManagerProvider;

  public AuthRepository_Factory(Provider<MobileApiService> apiProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<Json> jsonProvider,
      Provider<LockStateManager> lockStateManagerProvider) {
    this.apiProvider = apiProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.jsonProvider = jsonProvider;
    this.lockStateManagerProvider = lockStateManagerProvider;
  }

  @Override
  public AuthRepository get() {
    // All four providers are queried on each call, even for one repository; an exception from any
    // provider stops construction.
    return newInstance(apiProvider.get(), tokenStorageProvider.get(), jsonProvider.get(), lockStateManagerProvider.get());
  }

  public static AuthRepository_Factory create(javax.inject.Provider<MobileApiService> apiProvider,
      javax.inject.Provider<TokenStorage> tokenStorageProvider,
      javax.inject.Provider<Json> jsonProvider,
      javax.inject.Provider<LockStateManager> lockStateManagerProvider) {
    // Each javax.inject provider is wrapped individually in positional order; swapping two
    // arguments of the same type here would silently miswire nothing only because all four types
    // differ.
    return new AuthRepository_Factory(Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(tokenStorageProvider), Providers.asDaggerProvider(jsonProvider), Providers.asDaggerProvider(lockStateManagerProvider));
  }

  public static AuthRepository_Factory create(Provider<MobileApiService> apiProvider,
      Provider<TokenStorage> tokenStorageProvider, Provider<Json> jsonProvider,
      Provider<LockStateManager> lockStateManagerProvider) {
    return new AuthRepository_Factory(apiProvider, tokenStorageProvider, jsonProvider, lockStateManagerProvider);
  }

  /**
   * Direct construction path for callers that already hold the dependencies; parameter order
   * mirrors AuthRepository's constructor.
   */
  public static AuthRepository newInstance(MobileApiService api, TokenStorage tokenStorage,
      Json json, LockStateManager lockStateManager) {
    return new AuthRepository(api, tokenStorage, json, lockStateManager);
  }
}
