/*
 * Keeps the BindsModule key's class name together with a static field declared as
 * ProfileViewModel.
 */
package tech.dorbevex.retailer.ui.profile;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.profile.ProfileViewModel";
}
