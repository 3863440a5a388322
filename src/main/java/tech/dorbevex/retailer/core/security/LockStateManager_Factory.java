/*
 * Assembles a LockStateManager from three collaborators: token storage, quick-unlock storage and a
 * device security capability. The factory holds one provider for each, and get() resolves all
 * three before calling the constructor through newInstance. Each get() call therefore asks every
 * provider again and produces a new manager.
 */
package tech.dorbevex.retailer.core.security;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class LockStateManager_Factory implements Factory<LockStateManager> {
  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<QuickUnlockStorage> quickUnlockStorageProvider;

  /**
   * Typed by the DeviceSecurityCapability interface, so get() receives whatever implementation the
   * graph binds to that type.
   */
  private final Provider<DeviceSecurityCapability> deviceCapabilityProvider;

  public LockStateManager_Factory(Provider<TokenStorage> tokenStorageProvider,
      Provider<QuickUnlockStorage> quickUnlockStorageProvider,
      Provider<DeviceSecurityCapability> deviceCapabilityProvider) {
    this.tokenStorageProvider = tokenStorageProvider;
    this.quickUnlockStorageProvider = quickUnlockStorageProvider;
    this.deviceCapabilityProvider = deviceCapabilityProvider;
  }

  @Override
  public LockStateManager get() {
    // Providers are resolved left to right in constructor parameter order; if any of them throws,
    // no LockStateManager is constructed.
    return newInstance(tokenStorageProvider.get(), quickUnlockStorageProvider.get(), deviceCapabilityProvider.get());
  }

  public static LockStateManager_Factory create(
      javax.inject.Provider<TokenStorage> tokenStorageProvider,
      javax.inject.Provider<QuickUnlockStorage> quickUnlockStorageProvider,
      javax.inject.Provider<DeviceSecurityCapability> deviceCapabilityProvider) {
    // Each of the three javax.inject providers is wrapped separately, in the same order that the
    // constructor expects them.
    return new LockStateManager_Factory(Providers.asDaggerProvider(tokenStorageProvider), Providers.asDaggerProvider(quickUnlockStorageProvider), Providers.asDaggerProvider(deviceCapabilityProvider));
  }

  public static LockStateManager_Factory create(Provider<TokenStorage> tokenStorageProvider,
      Provider<QuickUnlockStorage> quickUnlockStorageProvider,
      Provider<DeviceSecurityCapability> deviceCapabilityProvider) {
    return new LockStateManager_Factory(tokenStorageProvider, quickUnlockStorageProvider, deviceCapabilityProvider);
  }

  /**
   * Lets code that already holds all three dependencies build the manager without providers; the
   * argument order must match LockStateManager's constructor.
   */
  public static LockStateManager newInstance(TokenStorage tokenStorage,
      QuickUnlockStorage quickUnlockStorage, DeviceSecurityCapability deviceCapability) {
    return new LockStateManager(tokenStorage, quickUnlockStorage, deviceCapability);
  }
}
