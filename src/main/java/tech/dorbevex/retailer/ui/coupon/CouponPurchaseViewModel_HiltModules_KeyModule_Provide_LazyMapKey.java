/*
 * Key placeholder for KeyModule's CouponPurchaseViewModel entry. It carries the same fully
 * qualified name as the BindsModule one, so both map entries share one string key.
 */
package tech.dorbevex.retailer.ui.coupon;

/**
 * A class to act as a placeholder for the map key. Anyone with a reference to tech.dorbevex.retailer.ui.coupon.CouponPurchaseViewModel can
 * use this as a key in a {@code Map<String, Provider<ViewModel>>}.
 */
public final class CouponPurchaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.coupon.CouponPurchaseViewModel";

  /** Placeholder reference for the key type. */
  static CouponPurchaseViewModel keepFieldType;
}
