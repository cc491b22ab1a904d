/*
 * Process-wide constants and mutable values: debugLevel gates Log.d output by threshold, and
 * MainActivity.onCreate fills myDataDir and serialNumber.
 */
package de.galvefen.mpv1001remote

import java.io.File

object Mpv1001RemoteGlobals {
  // == important constants ==

  var debugLevel = 1

  const val TAG = "MPV1001REMOTE"

  const val APPNAME = "MPV1001 Remote"

  const val APPVERSION = "1.0"

  const val APPAUTHOR = "Alex Sample"

  const val APPYEAR = "2026"

  var myDataDir: File? = null

  var serialNumber = "<unknown serial number>"
}  // Mpv1001RemoteGlobals
