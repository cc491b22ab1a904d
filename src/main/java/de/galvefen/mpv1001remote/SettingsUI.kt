/*
 * Builds the scrollable settings screen for the remote. Each of the five text fields shows a value
 * read from the view model's UI state and sends every edit back through a matching update method.
 * A field therefore changes only when the view model emits a new state. The same state supplies
 * the status lines above and below the fields, and a dark-mode preview renders the screen inside
 * the app theme.
 */
package de.galvefen.mpv1001remote

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.mpv1001remote.ui.theme.MyTextFieldColors
import de.galvefen.mpv1001remote.ui.theme.Mpv1001RemoteTheme
import de.galvefen.mpv1001remote.ui.theme.boxBorder
import de.galvefen.mpv1001remote.ui.theme.boxRoundedCorners
import de.galvefen.mpv1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpv1001remote.ui.theme.textFieldStyle
import de.galvefen.mpv1001remote.ui.theme.textPadding

/**
 * Lays the screen out top to bottom and centres it horizontally. The order is: status line, title,
 * the host, port, two timeout and log level fields, then the bottom status line. It keeps no state
 * of its own beyond the scroll position, and every value shown comes from the view model.
 */
@Composable
fun SettingsUI(modifier: Modifier = Modifier) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so other
    // composables under the same owner see the same settings and status lines.
    val vm: Mpv1001RemoteViewModel = viewModel()
    // Collection runs only while the lifecycle is at least STARTED. Reading through the delegate
    // makes this composable recompose whenever a new state is emitted.
    val state by vm.uiState.collectAsStateWithLifecycle()
    // Remembered, so the scroll offset survives recomposition while the fields are being edited.
    val scrollState = rememberScrollState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Trimming drops leading and trailing whitespace or line breaks, so "  ready\n" is shown
        // as "ready".
        TopText(state.topLine.trim())
        ScreenTitleText("Configure MPV1001 Remote Settings")
        Spacer(modifier = Modifier.weight(.1f))
        // This is a controlled field. Typed text reaches the screen only after updateHostName
        // stores it in the state that feeds value. The modifier order draws the border first, then
        // pads inward, then clips and fills. This leaves the secondary-coloured area inset by
        // textPadding inside the primary-coloured border.
        TextField(
            value = state.hostName,
            onValueChange = { vm.updateHostName(it) },
            modifier = Modifier
                .border(
                    boxBorder,
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(boxRoundedCorners)
                )
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary),
            textStyle = textFieldStyle,
            label = { Text("Hostname (e.g. hifiberry.local)") },
            placeholder = { Text("Enter the name or the IP address of your MPV1001 or Hifiberry device here") },
            maxLines = 1,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            colors = MyTextFieldColors()
        )
        // The port is held as text. A Decimal keyboard only offers digit-oriented keys and does
        // not filter pasted or typed text, so any string reaches updateHostPort.
        TextField(
            value = state.hostPort,
            onValueChange = { vm.updateHostPort(it) },
            modifier = Modifier
                .border(
                    boxBorder,
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(boxRoundedCorners)
                )
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary),
            textStyle = textFieldStyle,
            label = { Text("Host port") },
            placeholder = { Text("Enter the command port your HiFiBerry-like device listens on") },
            maxLines = 1,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            colors = MyTextFieldColors()
        )
        // Holds the connect timeout in milliseconds, following its label, as raw text. Any parsing
        // is left to updateConnectTimeout.
        TextField(
            value = state.connectTimeout,
            onValueChange = { vm.updateConnectTimeout(it) },
            modifier = Modifier
                .border(
                    boxBorder,
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(boxRoundedCorners)
                )
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary),
            textStyle = textFieldStyle,
            label = { Text("Connect timeout in ms") },
            placeholder = { Text("Specify connect timeout in ms") },
            maxLines = 1,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            colors = MyTextFieldColors()
        )
        // Holds the read timeout in milliseconds as raw text, passed unchanged to
        // updateResponseTimeout.
        TextField(
            value = state.responseTimeout,
            onValueChange = { vm.updateResponseTimeout(it) },
            modifier = Modifier
                .border(
                    boxBorder,
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(boxRoundedCorners)
                )
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary),
            textStyle = textFieldStyle,
            label = { Text("Read (response) timeout in ms") },
            placeholder = { Text("Specify read (response) timeout in ms") },
            maxLines = 1,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            colors = MyTextFieldColors()
        )
        // The log level is edited as text like the other numeric settings. Its meaning as a number
        // is decided by updateDebugLevel.
        TextField(
            value = state.debugLevel,
            onValueChange = { vm.updateDebugLevel(it) },
            modifier = Modifier
                .border(
                    boxBorder,
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(boxRoundedCorners)
                )
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary),
            textStyle = textFieldStyle,
            label = { Text("Log level num") },
            placeholder = { Text("Specify log level number (logd, logi, etc.)") },
            maxLines = 1,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            colors = MyTextFieldColors()
        )
        Spacer(modifier = Modifier.weight(1f))
        // Trimmed the same way as the top line, so surrounding whitespace never shows.
        BottomText(state.bottomLine.trim())
    }
}

@Preview(
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    backgroundColor = 0x000000,
    name = "Dark Mode"
)
/**
 * Preview only. It shows the screen in night mode so the theme's dark colour scheme can be
 * checked.
 */
@Composable
fun SettingsUIPreview() {
    // Wrapping in the app theme makes MaterialTheme.colorScheme resolve to the app's colours for
    // the borders and field backgrounds.
    Mpv1001RemoteTheme {
        SettingsUI()
    }
}
