/*
 * lazyClassKeyName spells out AuthViewModel's fully qualified name as a plain string, so renaming
 * or moving the class leaves it stale unless it is changed too.
 */
package tech.dorbevex.retailer.ui.auth;

/**
 * A class to act as a placeholder for the map key. Anyone with a reference to tech.dorbevex.retailer.ui.auth.AuthViewModel can
 * use this as a key in a {@code Map<String, Provider<ViewModel>>}.
 */
public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.auth.AuthViewModel";

  /** Placeholder reference for the key type. */
  static AuthViewModel keepFieldType;
}
