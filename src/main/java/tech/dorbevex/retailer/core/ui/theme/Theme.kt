/*
 * The app's Material 3 theme: a light and a dark colour scheme built on the brand blue and
 * orange of the logo, and the brand and status colours the screens use directly.
 */
package tech.dorbevex.retailer.core.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val brandPrimary = Color(0xFF0072CE)
val brandPrimaryContainer = Color(0xFFD6E8FA)
val brandOrbitalOrange = Color(0xFFFF7A00)
val brandHeaderNavy = Color(0xFF0B1F3A)
val statusSuccess = Color(0xFF1B7F3B)
val statusSuccessContainer = Color(0xFFDDF3E3)
val statusWarning = Color(0xFFA65A00)
val statusWarningContainer = Color(0xFFFFEBD1)

private val LightColors = lightColorScheme(
    primary = brandPrimary,
    onPrimary = Color.White,
    primaryContainer = brandPrimaryContainer,
    onPrimaryContainer = brandHeaderNavy,
    secondary = brandOrbitalOrange,
    onSecondary = Color.White,
    tertiary = brandHeaderNavy,
    onTertiary = Color.White,
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFF8CC4F5),
    onPrimary = brandHeaderNavy,
    primaryContainer = Color(0xFF00497F),
    onPrimaryContainer = brandPrimaryContainer,
    secondary = Color(0xFFFFB472),
    onSecondary = Color(0xFF4A2400),
    tertiary = Color(0xFFB9C8E0),
    onTertiary = brandHeaderNavy,
)

@Composable
fun DorbeVexTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
