/*
 * Creates AndroidDeviceSecurityCapability objects from an Android Context. The factory stores only
 * the Context provider and resolves it again on each get(). Each call therefore builds a new
 * capability object with whatever Context the provider returns at that moment.
 */
package tech.dorbevex.retailer.core.security;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AndroidDeviceSecurityCapability_Factory implements Factory<AndroidDeviceSecurityCapability> {
  private final Provider<Context> contextProvider;

  public AndroidDeviceSecurityCapability_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidDeviceSecurityCapability get() {
    return newInstance(contextProvider.get());
  }

  public static AndroidDeviceSecurityCapability_Factory create(
      javax.inject.Provider<Context> contextProvider) {
    // Adapts the javax.inject provider to Dagger's Provider type; the other create overload skips
    // this step because it already receives one.
    return new AndroidDeviceSecurityCapability_Factory(Providers.asDaggerProvider(contextProvider));
  }

  public static AndroidDeviceSecurityCapability_Factory create(
      Provider<Context> contextProvider) {
    return new AndroidDeviceSecurityCapability_Factory(contextProvider);
  }

  public static AndroidDeviceSecurityCapability newInstance(Context context) {
    return new AndroidDeviceSecurityCapability(context);
  }
}
