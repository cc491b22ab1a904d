/*
 * Wraps composable content in a MaterialTheme whose colors come from one of four schemes: the
 * device's dynamic dark or light scheme, or the fixed dark or light scheme defined here.
 */
package de.galvefen.mpv1001remote.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Used when darkTheme is true and dynamicColor is false; any role not listed keeps its
 * darkColorScheme default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = SiglentBlue,
    onPrimary = Color.Black,
    primaryContainer = Color.DarkGray,
    onPrimaryContainer = Color(0xffaf9f84),
    secondary = Color(0xfff5d268),
    onSecondary = Color.Black,
    tertiary = Color.White,
    onTertiary = Color.Black,
    background = Color.DarkGray,
    onBackground = Color(0xffaf9f84),
    surface = Color.DarkGray,
    onSurface = Color(0xffaf9f84),
)

/**
 * Shares primary, secondary and tertiary with the dark scheme but, unlike it, gives background and
 * surface different colors.
 */
private val LightColorScheme = lightColorScheme(
    primary = SiglentBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xffaf9f84),
    onPrimaryContainer = Color.Black,
    secondary = Color(0xfff5d268),
    onSecondary = Color.Black,
    tertiary = Color.White,
    onTertiary = Color.Black,
    background = Color(0xffaf9f84),
    onBackground = Color.White,
    surface = Color(0xfffffbfe),
    onSurface = Color.Black,
)

@Composable
fun Mpv1001RemoteTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // dynamicColor is checked first, so when it is true darkTheme only picks the dynamic variant
    // and the fixed schemes go unused.
    val colorScheme = when {
        dynamicColor -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Descendants read this scheme through MaterialTheme.colorScheme, as MyTextFieldColors does.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
