// Stand-in for material3's dynamic colour schemes, which Android 12 takes from the wallpaper: a
// desktop has none, so they give material3's baseline schemes.
package androidx.compose.material3

import android.content.Context

fun dynamicDarkColorScheme(context: Context): ColorScheme = darkColorScheme()

fun dynamicLightColorScheme(context: Context): ColorScheme = lightColorScheme()
