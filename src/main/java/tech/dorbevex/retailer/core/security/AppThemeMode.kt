/*
 * The app's theme choice, stored by name in the quick-unlock preferences.
 */
package tech.dorbevex.retailer.core.security

enum class AppThemeMode {
    SYSTEM,
    LIGHT,
    DARK;

    companion object {
        /** An unknown or missing stored value falls back to SYSTEM. */
        fun fromStored(raw: String?): AppThemeMode = entries.firstOrNull { it.name == raw } ?: SYSTEM
    }
}
