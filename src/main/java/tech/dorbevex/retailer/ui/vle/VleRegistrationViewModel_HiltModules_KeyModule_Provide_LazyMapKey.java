/*
 * Names VleRegistrationViewModel as a string key for the marker map; the typed field keeps the
 * class referenced.
 */
package tech.dorbevex.retailer.ui.vle;

public final class VleRegistrationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.vle.VleRegistrationViewModel";

  static VleRegistrationViewModel keepFieldType;
}
