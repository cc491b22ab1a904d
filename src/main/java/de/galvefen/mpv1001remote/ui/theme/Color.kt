/*
 * Holds the brand blue that serves as primary in the app's fixed color schemes, plus a text-field
 * palette taken from whichever Material theme is active.
 */
package de.galvefen.mpv1001remote.ui.theme

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val SiglentBlue = Color(0xff0088ff)

/**
 * Reads MaterialTheme.colorScheme, so it must run inside a composition under the theme. Unfocused
 * fields use the secondary roles and focused fields the tertiary ones.
 */
@Composable
fun MyTextFieldColors(): TextFieldColors = ExposedDropdownMenuDefaults.textFieldColors(
    unfocusedContainerColor = MaterialTheme.colorScheme.secondary,
    focusedContainerColor = MaterialTheme.colorScheme.tertiary,
    unfocusedTextColor = MaterialTheme.colorScheme.onSecondary,
    focusedTextColor = MaterialTheme.colorScheme.onTertiary,
    unfocusedLabelColor = MaterialTheme.colorScheme.onSecondary,
    focusedLabelColor = MaterialTheme.colorScheme.onTertiary
)
