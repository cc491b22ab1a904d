/*
 * Kinds of client event; each constant's text equals its own name.
 */
package de.galvefen.mpv1001remote

enum class ScpiEvent(val text : String) {
    UnspecificError("UnspecificError"),
    NoEvent("NoEvent"),
    Connected("Connected"),
    Disconnected("Disconnected"),
    InputReceived("InputReceived")
}
