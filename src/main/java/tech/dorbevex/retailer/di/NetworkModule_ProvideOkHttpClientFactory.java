/*
 * Builds the OkHttpClient binding from four dependencies: the token storage, the auth token
 * interceptor, the session event bus and a Json instance. Each get call resolves all four
 * providers in the order they are declared and passes them to
 * NetworkModule.INSTANCE.provideOkHttpClient. This factory keeps no client, so any caching is left
 * to whatever wraps it. The two create overloads differ only in which Provider type they accept.
 */
package tech.dorbevex.retailer.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import tech.dorbevex.retailer.core.network.AuthTokenInterceptor;
import tech.dorbevex.retailer.core.network.SessionEventBus;
import tech.dorbevex.retailer.core.security.TokenStorage;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<AuthTokenInterceptor> authInterceptorProvider;

  private final Provider<SessionEventBus> sessionEventBusProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideOkHttpClientFactory(Provider<TokenStorage> tokenStorageProvider,
      Provider<AuthTokenInterceptor> authInterceptorProvider,
      Provider<SessionEventBus> sessionEventBusProvider, Provider<Json> jsonProvider) {
    this.tokenStorageProvider = tokenStorageProvider;
    this.authInterceptorProvider = authInterceptorProvider;
    this.sessionEventBusProvider = sessionEventBusProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public OkHttpClient get() {
    // Nothing is stored between calls, so two calls to get run the module method twice and return
    // whatever it builds each time.
    return provideOkHttpClient(tokenStorageProvider.get(), authInterceptorProvider.get(), sessionEventBusProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      javax.inject.Provider<TokenStorage> tokenStorageProvider,
      javax.inject.Provider<AuthTokenInterceptor> authInterceptorProvider,
      javax.inject.Provider<SessionEventBus> sessionEventBusProvider,
      javax.inject.Provider<Json> jsonProvider) {
    // Each javax.inject provider is wrapped by Providers.asDaggerProvider, because the constructor
    // accepts only dagger.internal.Provider.
    return new NetworkModule_ProvideOkHttpClientFactory(Providers.asDaggerProvider(tokenStorageProvider), Providers.asDaggerProvider(authInterceptorProvider), Providers.asDaggerProvider(sessionEventBusProvider), Providers.asDaggerProvider(jsonProvider));
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<TokenStorage> tokenStorageProvider, Provider<AuthTokenInterceptor> authInterceptorProvider,
      Provider<SessionEventBus> sessionEventBusProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(tokenStorageProvider, authInterceptorProvider, sessionEventBusProvider, jsonProvider);
  }

  public static OkHttpClient provideOkHttpClient(TokenStorage tokenStorage,
      AuthTokenInterceptor authInterceptor, SessionEventBus sessionEventBus, Json json) {
    // A null client from the module method is rejected here with a NullPointerException instead of
    // being passed on to callers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(tokenStorage, authInterceptor, sessionEventBus, json));
  }
}
