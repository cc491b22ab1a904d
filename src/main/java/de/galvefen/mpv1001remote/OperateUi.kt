/*
 * Builds the remote-operation screen for channel 1 from the shared Mpv1001RemoteViewModel's
 * uiState flow: a title area, the channel controls, then the sent, received and bottom status
 * lines. Data flows one way: each field and the switch show a value from the state, and every edit
 * goes back through an update method on the view model, which is expected to emit new state.
 * OperateUI and ChannelOperation both collect the same flow, so each recomposes when the state
 * changes. The Send button only dispatches OnOperateSendButtonPressed; its colour follows a flag
 * in the state.
 */
package de.galvefen.mpv1001remote

import android.content.res.Configuration
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.mpv1001remote.ui.theme.Mpv1001RemoteTheme
import de.galvefen.mpv1001remote.ui.theme.MyTextFieldColors
import de.galvefen.mpv1001remote.ui.theme.boxBorder
import de.galvefen.mpv1001remote.ui.theme.boxRoundedCorners
import de.galvefen.mpv1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpv1001remote.ui.theme.settingsColumnWidth
import de.galvefen.mpv1001remote.ui.theme.settingsTextPadding
import de.galvefen.mpv1001remote.ui.theme.settingsTextWidth
import de.galvefen.mpv1001remote.ui.theme.buttonPadding
import de.galvefen.mpv1001remote.ui.theme.buttonTextStyle
import de.galvefen.mpv1001remote.ui.theme.textPadding
import de.galvefen.mpv1001remote.ui.theme.textFieldStyle
import de.galvefen.mpv1001remote.ui.theme.sentStyle

@Composable
fun OperateUI(
    modifier: Modifier = Modifier
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the state
    // outlives recompositions and configuration changes; this same instance is passed down to
    // ChannelOperation.
    val model = viewModel<Mpv1001RemoteViewModel>()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // emission recomposes the places that read state.
    val state by model.uiState.collectAsStateWithLifecycle()
    // Remembered so the scroll position is kept across recompositions.
    val scrollState = rememberScrollState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The four status strings are trimmed before display, so for example a received "OK\r\n"
        // shows as "OK".
        TopText(state.topLine.trim())
        ScreenTitleText("MPV1001 Remote Operation")
        // fillMaxSize() before verticalScroll() makes the Column at least as tall as the screen, so
        // the two weighted spacers share the height left over and keep the channel controls in
        // the middle.
        Spacer(Modifier.weight(0.25f))
        ChannelOperation(model)
        Spacer(Modifier.weight(0.25f))
        SentText(state.sentString.trim())
        ReceivedText(state.receivedString.trim())
        BottomText(state.bottomLine.trim())
    }
}

@Composable
fun ChannelOperation(viewModel: Mpv1001RemoteViewModel) {
    // Collects the flow itself instead of taking values from OperateUI, so this column recomposes
    // on its own when channel fields change.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Controlled field: the text shown is always state.ch1Limit, so a keystroke appears only
        // after updateCh1Limit leads to a new state emission. Modifier order matters here: the
        // border wraps the full size, then the padding insets the clip and background, leaving a
        // gap between border and filled area. KeyboardType.Decimal only picks the soft keyboard;
        // the value still arrives as an unfiltered String.
        TextField(
            value = state.ch1Limit,
            onValueChange = {
                viewModel.updateCh1Limit(it)
            },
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
            label = { Text(
                text = "Current Limit",
                color = MaterialTheme.colorScheme.onSecondary,
                style = textFieldStyle
            ) },
            placeholder = { Text(
                text = "set current limit",
                color = MaterialTheme.colorScheme.onSecondary,
                style = textFieldStyle
            ) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal
            ),
            maxLines = 1,
            colors = MyTextFieldColors()
        )
        // Same controlled pattern and modifier chain as the limit field, bound to ch1Voltage and
        // updateCh1Voltage.
        TextField(
            value = state.ch1Voltage,
            onValueChange = {
                viewModel.updateCh1Voltage(it)
            },
            modifier = Modifier
                .border(
                    boxBorder,
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(boxRoundedCorners))
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary),
            textStyle = textFieldStyle,
            label = { Text(
                text = "Output Voltage",
                color = MaterialTheme.colorScheme.onSecondary,
                style = textFieldStyle
            ) },
            placeholder = { Text(
                text = "set limit",
                color = MaterialTheme.colorScheme.onSecondary,
                style = textFieldStyle
            ) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal
            ),
            maxLines = 1,
            colors = MyTextFieldColors()
        )
        // width comes after border, so the border is drawn around the fixed settingsColumnWidth
        // box, and the padding then shrinks the clipped background inside it.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .border(
                    boxBorder,
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(boxRoundedCorners)
                )
                .width(settingsColumnWidth)
                .padding(textPadding)
                .clip(RoundedCornerShape(clipRoundedCorners))
                .background(MaterialTheme.colorScheme.secondary)
        ) {
            Text(
                "Output Enable",
                modifier = Modifier
                    .padding(settingsTextPadding)
                    .width(settingsTextWidth),
                color = MaterialTheme.colorScheme.onSecondary,
                style = sentStyle
            )
            // The new Boolean is passed to updateCh1Active as the string "true" or "false".
            Switch(
                checked = state.ch1Active,
                onCheckedChange = {
                    viewModel.updateCh1Active(it.toString())
                },
            )
        }

        // At debugLevel 4 only the start message is logged; both messages need a level of 5 or
        // more.
        OperateSendButton(
            state.operateSendButtonStatus,
            onPressed = {
                if (Mpv1001RemoteGlobals.debugLevel>3) Log.d(Mpv1001RemoteGlobals.TAG, "OperateSendButton.onPressed() started." )
                viewModel.onAction(Mpv1001UiAction.OnOperateSendButtonPressed)
                if (Mpv1001RemoteGlobals.debugLevel>4) Log.d(Mpv1001RemoteGlobals.TAG, "OperateSendButton.onPressed() ended." )
            }
        )
    }
}

@Composable
fun OperateSendButton(
    state: Boolean,
    onPressed: () -> Unit
) {
    // true selects the primaryContainer container colour and false selects secondary; the label
    // stays onSecondary in both cases.
    val colors = if (state)
        ButtonDefaults.buttonColors(MaterialTheme.colorScheme.primaryContainer)
    else ButtonDefaults.buttonColors(MaterialTheme.colorScheme.secondary)
    // onPressed is passed positionally as onClick.
    OutlinedButton(
        onPressed,
        modifier = Modifier.padding(buttonPadding),
        colors = colors,
        content = { Text(
            text = "Send",
            color = MaterialTheme.colorScheme.onSecondary,
            style = buttonTextStyle
        ) }
    )
}

/**
 * Renders the screen under four configurations: default, a 240x320 dp device, a foldable, and
 * night mode; only the night-mode preview sets showBackground.
 */
@Preview(
    name = "Light Mode")
@Preview(
    name = "Small Devices",
    device = "spec:width=240dp,height=320dp")
@Preview(
    name = "Large Devices",
    device = Devices.FOLDABLE)
@Preview(
    name = "Dark Mode",
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL)
@Composable
fun OperateUIPreview() {
    // Wrapped in the app theme so the MaterialTheme.colorScheme reads resolve to the app's
    // colours.
    Mpv1001RemoteTheme { OperateUI() }
}
