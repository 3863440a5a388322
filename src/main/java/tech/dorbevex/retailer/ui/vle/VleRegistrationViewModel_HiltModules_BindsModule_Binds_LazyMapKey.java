/*
 * Names VleRegistrationViewModel as a string map key; the typed field keeps the class referenced.
 */
package tech.dorbevex.retailer.ui.vle;

public final class VleRegistrationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.vle.VleRegistrationViewModel";

  static VleRegistrationViewModel keepFieldType;
}
