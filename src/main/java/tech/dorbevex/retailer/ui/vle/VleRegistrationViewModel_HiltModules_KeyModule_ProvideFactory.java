/*
 * Supplies the Boolean marker value for VleRegistrationViewModel's entry in the key module's map.
 */
package tech.dorbevex.retailer.ui.vle;

import dagger.internal.Factory;

public final class VleRegistrationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VleRegistrationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns a single stateless instance, built lazily the first time the holder class is
    // touched.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Forwards to KeyModule.provide, whose result is always true.
    return VleRegistrationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final VleRegistrationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VleRegistrationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
