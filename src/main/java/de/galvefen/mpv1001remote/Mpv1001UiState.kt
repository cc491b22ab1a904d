/*
 * Snapshot of the screen state: connection settings, check command, channel 1 values and sent and
 * received text, each with a default.
 */
package de.galvefen.mpv1001remote

data class Mpv1001UiState (
    val currentDestination: AppDestinations = AppDestinations.OPERATE,
    val hostName: String = "",
    val hostPort: String = "5025",
    val connectTimeout: String = "180",
    val responseTimeout: String = "30",
    val debugLevel: String = "0",
    val operateSendButtonStatus: Boolean = false,
    val checkCommandOrQuery: Mpv1001Command = Mpv1001Command.Idn,
    val checkSendButtonStatus: Boolean = false,
    val ch1Limit: String = "10.0",
    val ch1Voltage: String = "0.0",
    var ch1Active: Boolean = false,
    val topLine: String = "",
    val receivedString: String = "",
    val sentString: String = "",
    val bottomLine: String = "",
)
