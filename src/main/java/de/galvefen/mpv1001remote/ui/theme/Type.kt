/*
 * Material 3's default type scale, unchanged, named Typography.
 */
package de.galvefen.mpv1001remote.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
