/*
 * Ties the BindsModule key's class-name string to a static field declared as ProfileOtpViewModel.
 */
package tech.dorbevex.retailer.ui.otp;

public final class ProfileOtpViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileOtpViewModel keepFieldType;

  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.otp.ProfileOtpViewModel";
}
