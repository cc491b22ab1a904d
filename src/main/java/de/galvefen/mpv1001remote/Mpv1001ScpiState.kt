/*
 * Pairs a mutable client with the latest SCPI event, which starts as no event.
 */
package de.galvefen.mpv1001remote

data class Mpv1001ScpiState (
    var mpv1001Client: Mpv1001Client = Mpv1001Client(),
    var scpiEvent: ScpiEvent = ScpiEvent.NoEvent,
)
