/*
 * Produces EncryptedQuickUnlockStorage objects. get() reads a Context from the stored provider and
 * hands it to newInstance, which calls the storage constructor directly. No instance is cached
 * here, so repeated get() calls yield separate storage objects.
 */
package tech.dorbevex.retailer.core.security;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class EncryptedQuickUnlockStorage_Factory implements Factory<EncryptedQuickUnlockStorage> {
  private final Provider<Context> contextProvider;

  public EncryptedQuickUnlockStorage_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EncryptedQuickUnlockStorage get() {
    return newInstance(contextProvider.get());
  }

  public static EncryptedQuickUnlockStorage_Factory create(
      javax.inject.Provider<Context> contextProvider) {
    return new EncryptedQuickUnlockStorage_Factory(Providers.asDaggerProvider(contextProvider));
  }

  /**
   * Takes a Dagger provider as it is, with no adaptation step; the javax.inject overload above
   * wraps its argument first.
   */
  public static EncryptedQuickUnlockStorage_Factory create(Provider<Context> contextProvider) {
    return new EncryptedQuickUnlockStorage_Factory(contextProvider);
  }

  public static EncryptedQuickUnlockStorage newInstance(Context context) {
    return new EncryptedQuickUnlockStorage(context);
  }
}
