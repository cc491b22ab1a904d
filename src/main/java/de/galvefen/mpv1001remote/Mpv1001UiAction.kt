/*
 * Closed set of the two send-button presses the UI can report.
 */
package de.galvefen.mpv1001remote

sealed interface Mpv1001UiAction {
    object OnOperateSendButtonPressed : Mpv1001UiAction
    object OnCheckSendButtonPressed : Mpv1001UiAction
}
