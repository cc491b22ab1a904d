/*
 * Drives the device on top of ScpiClient. command() connects on demand using the host, port and
 * timeouts from the view model's uiState, sends one newline-terminated line and reports it as
 * sent. query() builds on command(), then reads one reply through the overridden read(), which
 * also splits it into receiveTokens, and passes the raw reply to the view model. initialize()
 * chains a reset and two queries and stops at the first failure. The connection state lives in
 * ScpiClient, so a connection opened by one call is reused by the next while it stays open.
 */
package de.galvefen.mpv1001remote

import android.util.Log

class Mpv1001Client : ScpiClient() {
  /**
   * This list is replaced on each InputReceived and keeps its previous contents after any other
   * event.
   */
  var receiveTokens = listOf<String>()

  override suspend fun read(): ScpiEvent {
    if (Mpv1001RemoteGlobals.debugLevel >= 3)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.read(): called.",
      )

    // Read data from the device.
    val event = super.read()

    // Non-input events pass through unchanged; only received input is tokenized.
    when (event) {
      ScpiEvent.NoEvent -> return ScpiEvent.NoEvent
      ScpiEvent.UnspecificError -> return ScpiEvent.UnspecificError
      ScpiEvent.Connected -> return ScpiEvent.Connected
      ScpiEvent.Disconnected -> return ScpiEvent.Disconnected
      ScpiEvent.InputReceived -> {
        // Specific to MPV1001:
        // Split the received data into tokens.
        this.receiveTokens = this.receiveData.split(" ")
        if (this.receiveTokens.isEmpty()) {
          Log.e(
            Mpv1001RemoteGlobals.TAG,
            "Mpv1001Client:read(): found no tokens.",
          )
          return ScpiEvent.NoEvent
        }
      }  // ScpiEvent.InputReceived
    }  // when (event)

    // return the success code:

    return ScpiEvent.InputReceived
  }  // read()

  /**
   * Connects first if needed, sends commandText with a trailing newline and returns the send
   * result. It returns false without sending when no connection can be opened.
   */
  suspend fun command(commandText: String): Boolean {
    if (Mpv1001RemoteGlobals.debugLevel >= 3)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.command(" + commandText.trim() + "): called.",
      )

    var connected = false

    // first open a connection to the device

    if (!super.isConnected()) {
      viewModel.updateBottomLine(
        "Trying to connect to " +
        viewModel.uiState.value.hostName +
        "."
      )

      try {
        // Any exception here, including one from the toInt conversions of the uiState values, is
        // caught below. The isConnected() check after the try then decides the outcome; the
        // connected flag is only logged.
        connected = super.connect(
          viewModel.uiState.value.hostName,
          viewModel.uiState.value.hostPort.toInt(),
          viewModel.uiState.value.connectTimeout.toInt(),
          viewModel.uiState.value.responseTimeout.toInt(),
        )

        if (Mpv1001RemoteGlobals.debugLevel >= 4)
          Log.d(
            Mpv1001RemoteGlobals.TAG,
            "Mpv1001Client.command(" +
            commandText.trim() +
            "): connect result: " +
            connected +
            ".",
          )
      } catch (e: Exception) {
        Log.e(
          Mpv1001RemoteGlobals.TAG,
          "ScpiClient.command(): Caught exception " + e + ".",
        )
      }  // catch
    }

    // next check success

    if (!super.isConnected()) {
      Log.e(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.command(" +
        commandText.trim() +
        "): connection is not open.",
      )
      return false
    }

    // next do the send

    val result = super.send(commandText + "\n")

    if (Mpv1001RemoteGlobals.debugLevel >= 4)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.command(" +
        commandText.trim() +
        "): send result: " +
        result +
        ".",
      )

    // The sent string is updated whatever send returned, and it holds the text without the
    // appended newline.
    viewModel.updateSentString(commandText)

    return result
  }  // command(String)

  suspend fun command(command: Mpv1001Command): Boolean {
    if (Mpv1001RemoteGlobals.debugLevel >= 3)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.command(" + command + "): called.",
      )

    // The command(String) overload appends the newline.
    return command(
      command.command
    )
  }  // command(Mpv1001Command)

  /**
   * Sends queryText as a command, then reads one reply. It returns true only when that read yields
   * InputReceived, after the raw reply has been handed to the view model.
   */
  suspend fun query(queryText: String): Boolean {
    if (Mpv1001RemoteGlobals.debugLevel >= 3)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.query(" + queryText.trim() + "): called.",
      )

    // Do the command:

    if (!command(queryText)) {
      Log.e(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.query(" + queryText.trim() + "): command sending failed.",
      )
      return false
    }

    // check whether a connection is open:

    if (!super.isConnected()) {
      Log.e(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.query(" +
        queryText.trim() +
        "): connection is not open.",
      )
      return false
    }

    // Do the read.

    val event = read()

    if (Mpv1001RemoteGlobals.debugLevel >= 4)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.query(" +
        queryText.trim() +
        "): received event: " +
        event +
        ".",
      )

    if (Mpv1001RemoteGlobals.debugLevel >= 4)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.query(" +
        queryText.trim() +
        "): received result: " +
        this.receiveData +
        ".",
      )

    // read is finished: now handle the event type

    when (event) {
      ScpiEvent.InputReceived -> {
        // The view model gets the untokenized receiveData.
        viewModel.updateReceivedString(
          receiveData
        )

        return true
      }  // ScpiEvent.InputReceived
      ScpiEvent.UnspecificError -> {
        return false
      }  // ScpiEvent.UnspecificError
      ScpiEvent.Disconnected -> {
        viewModel.updateBottomLine(
          "Connection is closed."
        )
        return false
      }  // ScpiEvent.Disconnected
      else -> {
        // Covers NoEvent and Connected: no reply was taken, so the query counts as failed.
        return false
      }  // else
    }  // when (event)
  }  // query(String)

  suspend fun query(command: Mpv1001Command): Boolean {
    if (Mpv1001RemoteGlobals.debugLevel >= 3)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.query(" + command + "): called.",
      )

    // Goes through query(String), so a single newline is appended, as in command(Mpv1001Command).
    return query(command.command)
  }  // query(Mpv1001Command)

  /**
   * Returns true at once when a connection is already open, without resetting the device.
   * Otherwise the Rst command opens the connection and the Idn and SystemError queries must both
   * succeed. Because each reply goes to updateReceivedString, the SystemError reply is the one
   * left on screen.
   */
  suspend fun initialize(): Boolean {
    if (Mpv1001RemoteGlobals.debugLevel >= 3)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.initialize(): called.",
      )

    // Check if port is already open.

    if (super.isConnected()) {
      if (Mpv1001RemoteGlobals.debugLevel >= 3)
        Log.d(
          Mpv1001RemoteGlobals.TAG,
          "Mpv1001Client.initialize(): Connection is already active.",
        )
      return true
    }

    // Reset the device, do a *IDN and a SYSTEM:ERROR query.

    if (!command(Mpv1001Command.Rst)) {
      Log.e(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.initialize(): command sending failed.",
      )
      return false
    }

    if (!query(Mpv1001Command.Idn)) {
      Log.e(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.initialize(): query sending failed.",
      )
      return false
    }

    if (!query(Mpv1001Command.SystemError)) {
      Log.e(
        Mpv1001RemoteGlobals.TAG,
        "Mpv1001Client.initialize(): query sending failed.",
      )
      return false
    }

    // return the success code:

    return true
  }  // initialize()
}  // Mpv1001Client
