/*
 * Keeps the KeyModule key's class name together with a static field declared as ProfileViewModel.
 */
package tech.dorbevex.retailer.ui.profile;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.profile.ProfileViewModel";
}
