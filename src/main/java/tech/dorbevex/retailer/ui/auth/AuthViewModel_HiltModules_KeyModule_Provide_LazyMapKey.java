/*
 * Gives KeyModule's map entry the same string key as BindsModule's, the fully qualified
 * AuthViewModel name, so the entries in both maps line up under one key.
 */
package tech.dorbevex.retailer.ui.auth;

/**
 * A class to act as a placeholder for the map key. Anyone with a reference to tech.dorbevex.retailer.ui.auth.AuthViewModel can
 * use this as a key in a {@code Map<String, Provider<ViewModel>>}.
 */
public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tech.dorbevex.retailer.ui.auth.AuthViewModel";

  /** Placeholder reference for the key type. */
  static AuthViewModel keepFieldType;
}
