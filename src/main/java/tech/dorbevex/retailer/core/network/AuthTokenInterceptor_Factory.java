/*
 * Builds an AuthTokenInterceptor for the dependency graph. Each get() call takes the current
 * TokenStorage from the stored provider and passes it through newInstance to the constructor. The
 * factory keeps no interceptor of its own, so every call constructs a new one.
 */
package tech.dorbevex.retailer.core.network;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.core.security.TokenStorage;

public final class AuthTokenInterceptor_Factory implements Factory<AuthTokenInterceptor> {
  private final Provider<TokenStorage> tokenStorageProvider;

  public AuthTokenInterceptor_Factory(Provider<TokenStorage> tokenStorageProvider) {
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public AuthTokenInterceptor get() {
    return newInstance(tokenStorageProvider.get());
  }

  public static AuthTokenInterceptor_Factory create(
      javax.inject.Provider<TokenStorage> tokenStorageProvider) {
    // Wraps a javax.inject provider as a Dagger provider, so both create overloads end in the same
    // constructor and the same get() path.
    return new AuthTokenInterceptor_Factory(Providers.asDaggerProvider(tokenStorageProvider));
  }

  public static AuthTokenInterceptor_Factory create(
      Provider<TokenStorage> tokenStorageProvider) {
    return new AuthTokenInterceptor_Factory(tokenStorageProvider);
  }

  public static AuthTokenInterceptor newInstance(TokenStorage tokenStorage) {
    return new AuthTokenInterceptor(tokenStorage);
  }
}
