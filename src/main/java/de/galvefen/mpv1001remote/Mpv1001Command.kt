/*
 * Fixed command strings for the device, each with a checkMode flag and a lookup text; in every
 * entry the text equals the command string. fromString maps a text back to its entry.
 */
package de.galvefen.mpv1001remote

import android.util.Log

enum class Mpv1001Command(val command: String, val checkMode: Boolean, val text: String) {
  InvalidCommand(
    "",
    false,
    "",
  ),
  Idn(
    "*IDN?",
    true,
    "*IDN?",
  ),
  Cls(
    "*CLS",
    true,
    "*CLS",
  ),
  Rst(
    "*RST",
    true,
    "*RST",
  ),
  SystemError(
    "SYSTEM:ERROR?",
    true,
    "SYSTEM:ERROR?",
  ),
  Temp(
    "TEMP?",
    true,
    "TEMP?",
  ),
  Outp(
    "OUTP",
    false,
    "OUTP",
  ),
  OutpCh1Q(
    "OUTP? CH1",
    true,
    "OUTP? CH1",
  ),
  Volt(
    "VOLT",
    false,
    "VOLT",
  ),
  VoltCh1Q(
    "VOLT? CH1",
    true,
    "VOLT? CH1",
  ),
  Limit(
    "LIMIT",
    false,
    "LIMIT",
  ),
  LimitCh1Q(
    "LIMIT? CH1",
    true,
    "LIMIT? CH1",
  );

  companion object {
    /**
     * Scans entries in declaration order for an exact, case-sensitive match on text and returns
     * the first hit. Unknown text is logged and yields InvalidCommand, e.g. "idn?" does not match
     * "*IDN?".
     */
    fun fromString(modeText: String): Mpv1001Command {
      if (Mpv1001RemoteGlobals.debugLevel >= 3)
        Log.d(
          Mpv1001RemoteGlobals.TAG,
          "Mpv1001Command.fromString(" + modeText + "): called.",
        )

      for (mode in entries)
        if (modeText == mode.text)
          return mode

      Log.e(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Command.fromString(" +
        modeText +
        "): found invalid mode text.",
      )

      return InvalidCommand
    }  // fromString()
  }  // companion
}  // Mpv1001Command
