/*
 * Sets fixed dark and light colour sets and a composable that wraps content in MaterialTheme. When
 * dynamicColor is true on Android 12 (API S) or later, colours come from the system's dynamic
 * schemes. Otherwise the fixed schemes are chosen by darkTheme.
 */
package theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

// Green of the tracking marker, amber of the alerts, blue for the rest.
val DarkPrimary = Color(0xFF30D158)
val DarkSecondary = Color(0xFFFFD166)
val DarkTertiary = Color(0xFF64B5F6)
val LightPrimary = Color(0xFF1B8A3A)
val LightSecondary = Color(0xFF8A6D00)
val LightTertiary = Color(0xFF1565C0)

// Material's default type scale.
val AppTypography = Typography()

/**
 * Only primary, secondary and tertiary are overridden; every other role keeps Material's default.
 */
private val darkScheme = darkColorScheme(
    primary = DarkPrimary,
    secondary = DarkSecondary,
    tertiary = DarkTertiary
)

private val lightScheme = lightColorScheme(
    primary = LightPrimary,
    secondary = LightSecondary,
    tertiary = LightTertiary
)

@Composable
fun MiniFollowTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Below S the dynamic flag is ignored and the choice falls through to darkTheme.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // Context is read only in this branch, where the dynamic schemes need it.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> darkScheme
        else -> lightScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = AppTypography,
        content = content
    )
}
