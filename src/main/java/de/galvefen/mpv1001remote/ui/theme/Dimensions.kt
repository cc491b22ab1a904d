package de.galvefen.mpv1001remote.ui.theme

import android.content.res.Configuration
import androidx.compose.ui.unit.dp

/**
 * Mutable top-level value shared across the whole process; starts undefined.
 */
var screenOrientation = Configuration.ORIENTATION_UNDEFINED

val boxBorder = 1.dp
val boxRoundedCorners = 5.dp

val clipRoundedCorners = 4.dp
val textPadding = 3.dp
val receivedWidth = 110.dp
val sentWidth = 110.dp
val buttonPadding = 2.dp

val settingsColumnWidth = 285.dp
// Space around the settings text fields
val settingsTextPadding = 15.dp
// Settings text field width
val settingsTextWidth = 110.dp
