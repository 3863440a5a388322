/*
 * Creates SecureSessionStore objects from an Android Context. get() resolves the Context provider
 * on every call and passes the result to newInstance, which constructs a new store each time.
 */
package tech.dorbevex.retailer.core.security;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SecureSessionStore_Factory implements Factory<SecureSessionStore> {
  private final Provider<Context> contextProvider;

  public SecureSessionStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureSessionStore get() {
    return newInstance(contextProvider.get());
  }

  public static SecureSessionStore_Factory create(javax.inject.Provider<Context> contextProvider) {
    // Converts the javax.inject provider into Dagger's Provider type before it is stored.
    return new SecureSessionStore_Factory(Providers.asDaggerProvider(contextProvider));
  }

  public static SecureSessionStore_Factory create(Provider<Context> contextProvider) {
    return new SecureSessionStore_Factory(contextProvider);
  }

  public static SecureSessionStore newInstance(Context context) {
    return new SecureSessionStore(context);
  }
}
