/*
 * Draws the Check screen. A read-only dropdown lists the MPV1001 commands, and picking one stores
 * its text in the shared view model. Send posts OnCheckSendButtonPressed, so the view model does
 * the actual sending. Every value shown here comes from the view model's uiState: the top line,
 * the picked command, the sent and received strings and the bottom line. The screen therefore only
 * redraws from state, and it keeps just the menu's open flag locally.
 */
package de.galvefen.mpv1001remote

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.mpv1001remote.ui.theme.MyTextFieldColors
import de.galvefen.mpv1001remote.ui.theme.boxBorder
import de.galvefen.mpv1001remote.ui.theme.boxRoundedCorners
import de.galvefen.mpv1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpv1001remote.ui.theme.textFieldStyle
import de.galvefen.mpv1001remote.ui.theme.textPadding

@Composable
fun CheckUI(
    modifier: Modifier = Modifier
) {
    // viewModel() takes the instance from the current LocalViewModelStoreOwner, so this screen
    // shares one view model with the other screens of the same activity.
    val model = viewModel<Mpv1001RemoteViewModel>()
    // collectAsStateWithLifecycle recomposes on every new uiState value and stops collecting while
    // the lifecycle is below STARTED.
    val state by model.uiState.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()
    // The open flag lives only in this composition, so the menu starts closed each time the screen
    // is shown again.
    var expanded by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TopText(state.topLine.trim())
        ScreenTitleText("Check MPV1001 Commands and Queries")
        Spacer(Modifier.weight(0.25f))
        // The picker lists every command but the InvalidCommand sentinel; Send hands the picked one
        // to the view model's loop.
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = it }
        ) {
            // The field ignores typing, so its value changes only through a menu pick. The
            // modifier order draws the border first, then insets by textPadding before clipping
            // and filling the background, which leaves a gap between the border and the coloured
            // area.
            TextField(
                value = state.checkCommandOrQuery.text,
                onValueChange = {},
                readOnly = true,
                modifier = Modifier
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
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
                    text = "Command or Query",
                    color = MaterialTheme.colorScheme.onSecondary,
                    style = textFieldStyle
                ) },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
                maxLines = 1,
                colors = MyTextFieldColors()
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // Entries appear in the enum's declaration order.
                Mpv1001Command.entries.filter { it != Mpv1001Command.InvalidCommand }.forEach {
                    // Only the text is handed over. The view model maps it back to its entry, and
                    // RulesTest shows that text matching no entry leaves the previous pick
                    // unchanged.
                    DropdownMenuItem(
                        text = { Text(it.text, style = textFieldStyle) },
                        onClick = {
                            model.updateCheckCommandOrQuery(it.text)
                            expanded = false
                        }
                    )
                }
            }
        }
        // onAction only posts the action. RulesTest waits for checkSendButtonStatus to become
        // false as its sign that a send has finished.
        OperateSendButton(
            state.checkSendButtonStatus,
            onPressed = { model.onAction(Mpv1001UiAction.OnCheckSendButtonPressed) }
        )
        Spacer(Modifier.weight(0.25f))
        // Sent and received strings are trimmed, so trailing line breaks from the device do not
        // show.
        SentText(state.sentString.trim())
        ReceivedText(state.receivedString.trim())
        BottomText(state.bottomLine.trim())
    }
}
