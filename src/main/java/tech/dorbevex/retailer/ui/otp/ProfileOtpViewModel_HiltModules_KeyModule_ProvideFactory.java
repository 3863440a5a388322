/*
 * Supplies the KeyModule entry value for ProfileOtpViewModel. get() boxes provide(), which calls
 * KeyModule.provide() and so is always true.
 */
package tech.dorbevex.retailer.ui.otp;

import dagger.internal.Factory;

public final class ProfileOtpViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every call yields the same object.
   */
  public static ProfileOtpViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProfileOtpViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized lazily by the JVM the first time create() reads INSTANCE, and only once.
   */
  private static final class InstanceHolder {
    static final ProfileOtpViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfileOtpViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
