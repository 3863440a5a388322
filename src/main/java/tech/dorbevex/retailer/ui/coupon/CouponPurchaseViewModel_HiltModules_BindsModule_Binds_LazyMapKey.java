/*
 * lazyClassKeyName spells out CouponPurchaseViewModel's fully qualified name as a plain string, so
 * renaming or moving the class leaves it stale unless it is updated along with it.
 */
package tech.dorbevex.retailer.ui.coupon;

/**
 * A class to act as a placeholder for the map key. Anyone with a reference to tech.dorbevex.retailer.ui.coupon.CouponPurchaseViewModel can
 * use this as a key in a {@code Map<String, Provider<ViewModel>>}.
 */
public final class CouponPurchaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.coupon.CouponPurchaseViewModel";

  /** Placeholder reference for the key type. */
  static CouponPurchaseViewModel keepFieldType;
}
