/*
 * Declares fixed text styles for the app's screen areas. All are bold and normal-style, and their
 * sizes are in sp so they scale with the system font size. They differ only in size, font family
 * and alignment.
 */
package de.galvefen.mpv1001remote.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

val topStyle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Center,
)
val screenTitleStyle = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Center,
)
/**
 * Monospace gives every character the same width, so received and sent text lines up in columns.
 * sentStyle repeats these settings exactly.
 */
val receivedStyle = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.Monospace,
    textAlign = TextAlign.Left,
)
val sentStyle = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.Monospace,
    textAlign = TextAlign.Left,
)
/**
 * Same as topStyle except that it is left-aligned; textFieldStyle below is identical to this one.
 */
val bottomStyle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Left,
)
val textFieldStyle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Left,
)
/**
 * At 35sp this is the largest style, close to twice the size of topStyle.
 */
val channelHeaderStyle = TextStyle(
    fontSize = 35.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Left,
)
/**
 * Matches topStyle in every setting.
 */
val buttonTextStyle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    fontFamily = FontFamily.SansSerif,
    textAlign = TextAlign.Center,
)
