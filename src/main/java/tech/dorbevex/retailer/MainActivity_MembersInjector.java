/*
 * Fills MainActivity's four dependency fields from providers kept since construction. Of the two
 * create overloads, one takes Dagger's Provider type and the other takes javax's, which it
 * converts first. injectMembers pulls one value from each provider and passes it to a static
 * setter. A component that already holds a value can call that setter directly.
 */
package tech.dorbevex.retailer;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

import tech.dorbevex.retailer.core.network.SessionEventBus;
import tech.dorbevex.retailer.core.security.LockStateManager;
import tech.dorbevex.retailer.data.repository.AuthRepository;
import tech.dorbevex.retailer.ui.wallet.CashfreeSdkBridge;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SessionEventBus> sessionEventBusProvider;

  private final Provider<CashfreeSdkBridge> cashfreeSdkBridgeProvider;

  private final Provider<LockStateManager> lockStateManagerProvider;

  /**
   * Providers are stored unresolved, so no dependency is fetched at construction time.
   */
  public MainActivity_MembersInjector(Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionEventBus> sessionEventBusProvider,
      Provider<CashfreeSdkBridge> cashfreeSdkBridgeProvider,
      Provider<LockStateManager> lockStateManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.sessionEventBusProvider = sessionEventBusProvider;
    this.cashfreeSdkBridgeProvider = cashfreeSdkBridgeProvider;
    this.lockStateManagerProvider = lockStateManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SessionEventBus> sessionEventBusProvider,
      Provider<CashfreeSdkBridge> cashfreeSdkBridgeProvider,
      Provider<LockStateManager> lockStateManagerProvider) {
    return new MainActivity_MembersInjector(authRepositoryProvider, sessionEventBusProvider, cashfreeSdkBridgeProvider, lockStateManagerProvider);
  }

  public static MembersInjector<MainActivity> create(
      javax.inject.Provider<AuthRepository> authRepositoryProvider,
      javax.inject.Provider<SessionEventBus> sessionEventBusProvider,
      javax.inject.Provider<CashfreeSdkBridge> cashfreeSdkBridgeProvider,
      javax.inject.Provider<LockStateManager> lockStateManagerProvider) {
    // Each javax provider is wrapped by Providers.asDaggerProvider, so both overloads end in the
    // same constructor and field types.
    return new MainActivity_MembersInjector(Providers.asDaggerProvider(authRepositoryProvider), Providers.asDaggerProvider(sessionEventBusProvider), Providers.asDaggerProvider(cashfreeSdkBridgeProvider), Providers.asDaggerProvider(lockStateManagerProvider));
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // get() runs once per field on every injection, so each binding's scope decides whether the
    // activity gets a shared or a fresh object, not this class. The four assignments always run in
    // this fixed order.
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectSessionEventBus(instance, sessionEventBusProvider.get());
    injectCashfreeSdkBridge(instance, cashfreeSdkBridgeProvider.get());
    injectLockStateManager(instance, lockStateManagerProvider.get());
  }

  /**
   * Writes the field directly, so the matching MainActivity field must not be private. None of the
   * setters checks for null.
   */
  public static void injectAuthRepository(MainActivity instance, AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  public static void injectSessionEventBus(MainActivity instance,
      SessionEventBus sessionEventBus) {
    instance.sessionEventBus = sessionEventBus;
  }

  public static void injectCashfreeSdkBridge(MainActivity instance,
      CashfreeSdkBridge cashfreeSdkBridge) {
    instance.cashfreeSdkBridge = cashfreeSdkBridge;
  }

  public static void injectLockStateManager(MainActivity instance,
      LockStateManager lockStateManager) {
    instance.lockStateManager = lockStateManager;
  }
}
