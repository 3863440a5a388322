/*
 * Builds AuthViewModel instances for the dependency graph. The factory keeps one
 * AuthRepository provider; each get() asks that provider for a repository and passes it to
 * newInstance. Both create overloads lead to the same constructor, and the javax.inject form is
 * wrapped first, so the stored field is always the dagger.internal Provider.
 */
package tech.dorbevex.retailer.ui.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.data.repository.AuthRepository;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public AuthViewModel get() {
    // The provider is queried on every call, so whether two view models share a repository depends
    // on that provider's scope, not on this factory.
    return newInstance(authRepositoryProvider.get());
  }

  public static AuthViewModel_Factory create(
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    return new AuthViewModel_Factory(Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static AuthViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider);
  }

  /**
   * Direct constructor call with no provider involved, usable when a repository is already in
   * hand.
   */
  public static AuthViewModel newInstance(AuthRepository authRepository) {
    return new AuthViewModel(authRepository);
  }
}
