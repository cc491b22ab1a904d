/*
 * Holds the state of the MPV1001 remote screens and runs a background loop that talks to the
 * device through the client held in Mpv1001ScpiState. Each public update method replaces one field
 * of the immutable Mpv1001UiState kept in a MutableStateFlow. Some of these methods also persist
 * the connection settings to settings.txt through saveData, which loadData reads back in the same
 * order. A coroutine started in init waits five seconds, then dispatches on the current
 * destination: OPERATE and CHECK passes initialize the client and send whatever a pressed button
 * has flagged, while SETTINGS passes disconnect. Button presses only set a flag through onAction,
 * and the loop sends and clears it on its next pass.
 */
package de.galvefen.mpv1001remote

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.BufferedReader
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Each instance starts its own loop in init on viewModelScope, so the loop lives until that scope
 * is cancelled when the ViewModel is cleared.
 */
class Mpv1001RemoteViewModel : ViewModel() {
    /**
     * Owns the client that every handle method uses; nothing in this class reassigns it, so the
     * same client serves all passes.
     */
    private var mpv1001ScpiState = Mpv1001ScpiState()

    /**
     * Only this class writes the state. Each update method swaps in a copy that changes one field,
     * using update, which reruns the lambda if another writer changed the value in between.
     */
    private val _uiState = MutableStateFlow(Mpv1001UiState())
    /**
     * The loop reads uiState.value at every step, so a change made by the UI is seen at the next
     * read rather than at the start of a pass.
     */
    val uiState: StateFlow<Mpv1001UiState> = _uiState.asStateFlow()

    /**
     * Checked once per loop iteration, so clearing it stops the loop only after the current
     * handler returns.
     */
    private var isRunning = false

    init
    {
        if(Mpv1001RemoteGlobals.debugLevel >= 1) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.init(): started.")
        }

        // Gives the client a reference to this view model so it can call back into the public
        // update methods; this happens before the loop exists, so the reference is in place for
        // the first initialize().
        mpv1001ScpiState.mpv1001Client.setViewModelOnScpiClient(this)

        updateTopLine("MPV1001 Remote v1.0 by Jane Doe (c) 2026")

        // Must be true before the launch below, or the while loop would exit at once.
        isRunning = true

        // Cancellation of viewModelScope ends this coroutine at its next suspension point, for
        // example one of the delays.
        this.viewModelScope.launch {
            if (Mpv1001RemoteGlobals.debugLevel >= 1) {
                Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.init().launch(): waiting for network to come up.")
            }

            // A fixed wait before the first pass; no network state is checked, the loop simply
            // starts after five seconds.
            delay(5000L.milliseconds)

            if (Mpv1001RemoteGlobals.debugLevel >= 1) {
                Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.init().launch(): ready after waiting for network to come up.")
            }

            // Set after a CHECK or SETTINGS pass so the following iteration only logs and clears
            // it; the when below is reached again on the iteration after that.
            var afterCheckOrSettings = false

            while (isRunning) {
                // This branch has no delay, so it only adds an extra loop turn; pacing comes from
                // the one-second delays inside the handlers.
                if (afterCheckOrSettings) {
                    if (Mpv1001RemoteGlobals.debugLevel >= 2) {
                        Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.init().launch(): main loop completed.")
                    }
                    afterCheckOrSettings = false
                    continue
                }

                if (Mpv1001RemoteGlobals.debugLevel >= 2) {
                    Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.init().launch(): main loop started.")
                }

                // The destination is read fresh each pass. Example: on SETTINGS the pattern is
                // handleSettings (1 s), skip turn, handleSettings. A switch to OPERATE is
                // therefore picked up within about one second, and after that handleOperate runs
                // on every iteration.
                when(uiState.value.currentDestination) {
                    AppDestinations.OPERATE -> {
                        handleOperate()
                        if (Mpv1001RemoteGlobals.debugLevel >= 2) {
                            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.init().launch(): main loop completed.")
                        }
                    }

                    AppDestinations.CHECK -> {
                        handleCheck()
                        afterCheckOrSettings = true
                    }

                    AppDestinations.SETTINGS -> {
                        handleSettings()
                        afterCheckOrSettings = true
                    }
                }
            }
        }

        if(Mpv1001RemoteGlobals.debugLevel >= 1) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.init(): completed.")
        }
    }

    /**
     * Decides which handler the loop calls next. The handlers compare against it after sending,
     * and if it has changed they return without their one-second delay, so the new destination is
     * served at once.
     */
    fun updateCurrentDestination(newDestination: AppDestinations) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateCurrentDestination(" +
                "${newDestination}) called.")
        }
        _uiState.update { currentState->
            currentState.copy(
                currentDestination = newDestination
            )
        }
    }

    /**
     * Unlike the numeric setters, this has no try block, so an exception from filterHostname or
     * saveData reaches the caller; in loadData that is the outer catch.
     */
    fun updateHostName(newHostName: String, save:Boolean=true) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateHostName(" +
                "${newHostName}) called.")
        }
        _uiState.update { currentState->
            currentState.copy(
                hostName = newHostName.trim().filterHostname()
            )
        }

        if(save) {
            saveData()
        }
    }

    /**
     * The trimmed text is filtered, stored, and saved unless save is false. An exception from
     * filterPositiveInteger or saveData is logged and swallowed, so no caller sees it, including
     * loadData. If saveData throws, the new value stays in uiState even though the file may not
     * hold it.
     */
    fun updateHostPort(newHostPort: String, save:Boolean=true) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateHostPort(" +
                "${newHostPort}) called.")
        }
        try {
            _uiState.update { currentState ->
                currentState.copy(
                    hostPort = newHostPort.trim().filterPositiveInteger()
                )
            }

            if(save) {
                saveData()
            }
        } catch(e:Exception) {
            Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateHostPort(" +
                "${newHostPort}): Caught exception " +
                "${e}.")
        }
    }

    /**
     * Stored as filtered text; within this class it is read only by saveData.
     */
    fun updateConnectTimeout(newConnectTimeout: String, save:Boolean=true) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateConnectTimeout(" +
                "${newConnectTimeout}) called.")
        }
        try {
            _uiState.update { currentState ->
                currentState.copy(
                    connectTimeout = newConnectTimeout.trim().filterPositiveInteger()
                )
            }

            if(save) {
                saveData()
            }
        } catch(e:Exception) {
            Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateConnectTimeout(" +
                "${newConnectTimeout}): Caught exception " +
                "${e}.")
        }
    }

    /**
     * Same handling as updateConnectTimeout. Its value is likewise read in this class only by
     * saveData.
     */
    fun updateResponseTimeout(newResponseTimeout: String, save:Boolean=true) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateResponseTimeout(" +
                "${newResponseTimeout}) called.")
        }
        try {
            _uiState.update { currentState ->
                currentState.copy(
                    responseTimeout = newResponseTimeout.trim().filterPositiveInteger()
                )
            }

            if(save) {
                saveData()
            }
        } catch(e:Exception) {
            Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateResponseTimeout(" +
                "${newResponseTimeout}): Caught exception " +
                "${e}.")
        }

    }

    /**
     * Besides the state, this sets Mpv1001RemoteGlobals.debugLevel, which gates every log call
     * here: 1 for lifecycle and loading, 2 for loop turns, 3 for method calls, 4 for results and
     * paths. With the global level at 3, every update call is logged but initialize and command
     * results are not.
     */
    fun updateDebugLevel(newDebugLevel: String, save:Boolean=true) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateDebugLevel(" +
                "${newDebugLevel}) called.")
        }
        try {
            val filteredDebugLevel = newDebugLevel.trim().filterPositiveInteger()
            _uiState.update { currentState ->
                currentState.copy(
                    debugLevel = filteredDebugLevel
                )
            }
            // Runs after the state update. If the conversion throws, uiState keeps the new text
            // while the global level and the file keep their old values, because saveData is
            // skipped.
            Mpv1001RemoteGlobals.debugLevel = filteredDebugLevel.toInt()

            if(save) {
                saveData()
            }
        } catch(e:Exception) {
            Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateDebugLevel(" +
                "${newDebugLevel}): Caught exception " +
                "${e}.")
        }
    }

    /**
     * Not saved to disk. Text that fromString maps to InvalidCommand is ignored, so the previously
     * selected command stays selected.
     */
    fun updateCheckCommandOrQuery(newCheckCommandOrQuery: String) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateCheckCommandOrQuery" +
                "(${newCheckCommandOrQuery}) called.")
        }
        val filteredCommandOrQuery = Mpv1001Command.fromString(newCheckCommandOrQuery.trim())

        if(filteredCommandOrQuery != Mpv1001Command.InvalidCommand) {
            _uiState.update { currentState ->
                currentState.copy(
                    checkCommandOrQuery = filteredCommandOrQuery
                )
            }
        }
    }

    /**
     * Set true by onAction and false by handleCheck after it sends; this flag is the only link
     * between the CHECK button press and the send.
     */
    fun updateCheckSendButtonStatus(newCheckButtonStatus: Boolean) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateCheckSendButtonStatus(" +
                "${newCheckButtonStatus}) called.")
        }
        _uiState.update { currentState ->
            currentState.copy(
                checkSendButtonStatus = newCheckButtonStatus
            )
        }
    }

    /**
     * Set true by onAction and cleared by handleOperate once its three commands have been
     * attempted.
     */
    fun updateOperateSendButtonStatus(newOperateSendButtonStatus: Boolean) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateOperateSendButtonStatus(" +
                "${newOperateSendButtonStatus}) called.")
        }
        _uiState.update { currentState ->
            currentState.copy(
                operateSendButtonStatus = newOperateSendButtonStatus
            )
        }
    }

    /**
     * Channel 1 values live only in uiState. saveData writes just the five connection settings, so
     * with save true this rewrites the file with those and does not persist the limit.
     */
    fun updateCh1Limit(newCh1Limit: String, save:Boolean=true) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateCh1Limit(" +
                "${newCh1Limit}) called.")
        }
        try {
            _uiState.update { currentState ->
                currentState.copy(
                    ch1Limit = newCh1Limit.trim().filterFloat()
                )
            }

            if(save) {
                saveData()
            }
        } catch(e:Exception) {
            Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateCh1Limit(" +
                "${newCh1Limit}): Caught exception " +
                "${e}.")
        }
    }

    /**
     * The filtered text is pasted unchanged after " CH1," into the Volt command by handleOperate.
     */
    fun updateCh1Voltage(newCh1Voltage: String, save:Boolean=true) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateCh1Voltage(" +
                "${newCh1Voltage}) called.")
        }
        try {
            _uiState.update { currentState ->
                currentState.copy(
                    ch1Voltage = newCh1Voltage.trim().filterFloat()
                )
            }

            if(save) {
                saveData()
            }
        } catch(e:Exception) {
            Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateCh1Voltage(" +
                "${newCh1Voltage}): Caught exception " +
                "${e}.")
        }
    }

    /**
     * Kotlin's String.toBoolean yields true only for "true" in any letter case; "1" or "on" give
     * false and never throw, so the catch here can only see failures from saveData.
     */
    fun updateCh1Active(newCh1Active: String, save:Boolean=true) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateCh1Active(" +
                "${newCh1Active}) called.")
        }
        try {
            _uiState.update { currentState ->
                currentState.copy(
                    ch1Active = newCh1Active.trim().toBoolean()
                )
            }

            if(save) {
                saveData()
            }
        } catch(e:Exception) {
            Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateCh1Active(" +
                "${newCh1Active}): Caught exception " +
                "${e}.")
        }
    }

    /**
     * The four text setters from here on do no filtering and no saving; the client can call them
     * through the reference handed over in init.
     */
    fun updateTopLine(newTopLine: String) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateTopLine(" +
                "${newTopLine}) called.")
        }
        _uiState.update { currentState ->
            currentState.copy(
                topLine = newTopLine
            )
        }
    }

    /**
     * handleOperate and handleCheck clear this and the sent string before each send and do not
     * write them otherwise, so any text shown after a send comes from other callers.
     */
    fun updateReceivedString(newReceivedString: String) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateReceivedString(" +
                "${newReceivedString}) called.")
        }
        _uiState.update { currentState ->
            currentState.copy(
                receivedString = newReceivedString
            )
        }
    }

    fun updateSentString(newSentString: String) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateSentString(" +
                "${newSentString}) called.")
        }
        _uiState.update { currentState ->
            currentState.copy(
                sentString = newSentString
            )
        }
    }

    fun updateBottomLine(newBottomLine: String) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.updateBottomLine(" +
                "${newBottomLine}) called.")
        }
        _uiState.update { currentState ->
            currentState.copy(
                bottomLine = newBottomLine
            )
        }
    }

    /**
     * Only records the press; the send happens on the loop's next pass for the matching
     * destination, about a second later at most. An OPERATE press stays pending while another
     * destination is shown, because only handleOperate reads that flag.
     */
    fun onAction(mpv1001UiAction: Mpv1001UiAction) {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.onAction(" +
                "${mpv1001UiAction}) called.")
        }
        when(mpv1001UiAction) {
            Mpv1001UiAction.OnCheckSendButtonPressed -> {
                updateCheckSendButtonStatus(true)
            }

            Mpv1001UiAction.OnOperateSendButtonPressed -> {
                updateOperateSendButtonStatus(true)
            }
        }
    }

    /**
     * Returns true only when settings.txt exists and all five lines were applied. A null data
     * directory, a missing file (not logged) or an exception give false. Each numeric setter
     * catches its own exceptions, so a bad number on one line is logged there and loading
     * continues; only failures in reading or in updateHostName reach the catch below.
     */
    fun loadData() : Boolean {
        if (Mpv1001RemoteGlobals.debugLevel >= 1) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.loadData() called.")
        }
        if (Mpv1001RemoteGlobals.myDataDir != null) {
            try {
                val settingsFile = File(Mpv1001RemoteGlobals.myDataDir, "settings.txt")

                if (settingsFile.exists()) {
                    if (Mpv1001RemoteGlobals.debugLevel >= 1) {
                        Log.d(Mpv1001RemoteGlobals.TAG, "loadData(): settingsFile = ${settingsFile.path}")
                    }

                    val settingsTextLines: BufferedReader = settingsFile.bufferedReader()

                    // save = false, so loading does not rewrite the file while it is still being
                    // read. If the file has fewer lines, readLine() returns null and the call
                    // throws. The outer catch then returns false, but the fields before that line
                    // stay applied. use() closes the reader either way.
                    settingsTextLines.use {
                        updateHostName(settingsTextLines.readLine(), false)
                        updateHostPort(settingsTextLines.readLine(), false)
                        updateConnectTimeout(settingsTextLines.readLine(), false)
                        updateResponseTimeout(settingsTextLines.readLine(), false)
                        updateDebugLevel(settingsTextLines.readLine(), false)
                    }

                    if (Mpv1001RemoteGlobals.debugLevel >= 1) {
                        Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.loadData() succeeded.")
                    }

                    return true
                }
            } catch (e: Exception) {
                Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.loadData(): Caught exception ${e}.")
            }
        } else {
            Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.loadData(): myDataDir = null")
        }
        return false
    }

    /**
     * Writes five lines, each value followed by "\n", in the order hostName, hostPort,
     * connectTimeout, responseTimeout, debugLevel, which loadData reads back line by line.
     * Changing one order without the other shifts every value. writeText replaces the whole file,
     * and its exceptions are caught only by the setters that have a try block.
     */
    fun saveData() {
        if (Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.saveData() called.")
        }
        if (Mpv1001RemoteGlobals.myDataDir != null) {
            val settingsFile = File(Mpv1001RemoteGlobals.myDataDir, "settings.txt")
            if (Mpv1001RemoteGlobals.debugLevel >= 4) {
                Log.d(
                    Mpv1001RemoteGlobals.TAG,
                    "saveData(): settingsFile = ${settingsFile.path}"
                )
            }

            settingsFile.writeText(uiState.value.hostName + "\n" +
                uiState.value.hostPort + "\n" +
                uiState.value.connectTimeout + "\n" +
                uiState.value.responseTimeout + "\n" +
                uiState.value.debugLevel + "\n")

        } else {
            Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.saveData(): myDataDir = null")
        }
    }

    /**
     * Called each OPERATE pass. initialize() runs every time, even with no pending send, and its
     * result is only logged, so the commands below are attempted whether or not it succeeded.
     */
    suspend fun handleOperate() {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleOperate() called.")
        }

        val initOK = mpv1001ScpiState.mpv1001Client.initialize()
        if(Mpv1001RemoteGlobals.debugLevel >= 4) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleOperate(): initialize result: " +
                "${initOK}.")
        }

        if(uiState.value.operateSendButtonStatus) {
            updateSentString("")
            updateReceivedString("")

            // Sent in the order Limit, Volt, output state. Each line is the command text, " CH1,"
            // and the value, so a ch1Limit of "0.5" gives Limit.command followed by " CH1,0.5". A
            // failed command is logged, and the next one still runs.
            val limitOK = mpv1001ScpiState.mpv1001Client.command(Mpv1001Command.Limit.command +
                " CH1," + uiState.value.ch1Limit)
            if(!limitOK) {
                Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleOperate(): could not send " +
                    "command: ${Mpv1001Command.Limit.command}.")
            }

            val voltOK = mpv1001ScpiState.mpv1001Client.command(Mpv1001Command.Volt.command +
                " CH1," + uiState.value.ch1Voltage)
            if(!voltOK) {
                Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleOperate(): could not send " +
                    "command: ${Mpv1001Command.Volt.command}.")
            }

            // The ON and OFF literals carry a leading space, so the text sent is Outp.command
            // followed by " CH1, ON" or " CH1, OFF".
            val outpOK = mpv1001ScpiState.mpv1001Client.command(Mpv1001Command.Outp.command +
                " CH1," + (if (uiState.value.ch1Active) " ON" else " OFF"))
            if(!outpOK) {
                Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleOperate(): could not send " +
                    "command: ${Mpv1001Command.Outp.command}.")
            }

            // Cleared even when some commands failed, so a failed send is not retried until the
            // button is pressed again.
            updateOperateSendButtonStatus(false)
        }


        // Skipping the delay when the destination changed lets the loop dispatch the new one
        // immediately.
        if(uiState.value.currentDestination != AppDestinations.OPERATE) {
            return
        }

        delay(1000L.milliseconds)
    }

    /**
     * Same pattern as handleOperate, but sends the single command chosen on CHECK, with no
     * arguments.
     */
    suspend fun handleCheck() {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleCheck() called.")
        }

        val initOK = mpv1001ScpiState.mpv1001Client.initialize()
        if(Mpv1001RemoteGlobals.debugLevel >= 4) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleCheck(): initialize result: " +
                "${initOK}.")
        }

        if(uiState.value.checkSendButtonStatus) {
            updateSentString("")
            updateReceivedString("")

            // Used as a value with no else branch, so it must name every Mpv1001Command, and a new
            // member will not compile until handled here. Queries go through query(), Cls and Rst
            // through command(). Outp, Volt and Limit, which handleOperate sends with a channel
            // and value, are refused and yield false.
            val commandOrQueryOK = when(uiState.value.checkCommandOrQuery) {
                Mpv1001Command.Idn -> {
                    mpv1001ScpiState.mpv1001Client.query(uiState.value.checkCommandOrQuery)
                }

                Mpv1001Command.Outp -> {
                    Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleCheck(): " +
                        "invalid command or query ${uiState.value.checkCommandOrQuery.command}.")
                    false
                }

                Mpv1001Command.Temp -> {
                    mpv1001ScpiState.mpv1001Client.query(uiState.value.checkCommandOrQuery)
                }

                Mpv1001Command.OutpCh1Q -> {
                    mpv1001ScpiState.mpv1001Client.query(uiState.value.checkCommandOrQuery)
                }

                Mpv1001Command.Volt -> {
                    Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleCheck(): " +
                        "invalid command or query ${uiState.value.checkCommandOrQuery.command}.")
                    false
                }

                Mpv1001Command.VoltCh1Q -> {
                    mpv1001ScpiState.mpv1001Client.query(uiState.value.checkCommandOrQuery)
                }

                Mpv1001Command.Limit -> {
                    Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleCheck(): " +
                        "invalid command or query ${uiState.value.checkCommandOrQuery.command}.")
                    false
                }

                Mpv1001Command.LimitCh1Q -> {
                    mpv1001ScpiState.mpv1001Client.query(uiState.value.checkCommandOrQuery)
                }

                Mpv1001Command.Cls -> {
                    mpv1001ScpiState.mpv1001Client.command(uiState.value.checkCommandOrQuery)
                }

                Mpv1001Command.Rst -> {
                    mpv1001ScpiState.mpv1001Client.command(uiState.value.checkCommandOrQuery)
                }

                Mpv1001Command.SystemError -> {
                    mpv1001ScpiState.mpv1001Client.query(uiState.value.checkCommandOrQuery)
                }

                // updateCheckCommandOrQuery never stores this value; the branch keeps the when
                // exhaustive.
                Mpv1001Command.InvalidCommand -> {
                    Log.e(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleCheck(): " +
                        "invalid command or query ${uiState.value.checkCommandOrQuery.command}.")
                    false
                }
            }

            if(Mpv1001RemoteGlobals.debugLevel >= 4) {
                Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleCheck(): command/query " +
                    "result: ${commandOrQueryOK}.")
            }

            // Cleared after any outcome; the result is only logged at level 4.
            updateCheckSendButtonStatus(false)
        }

        if(uiState.value.currentDestination != AppDestinations.CHECK) {
            return
        }

        delay(1000L.milliseconds)
    }

    /**
     * Each SETTINGS pass disconnects if the client reports a connection, so the connection stays
     * closed while settings are edited, and the next OPERATE or CHECK pass calls initialize()
     * again.
     */
    suspend fun handleSettings() {
        if(Mpv1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleSettings() called.")
        }

        if(mpv1001ScpiState.mpv1001Client.isConnected()) {
            val disconnectOK = mpv1001ScpiState.mpv1001Client.disconnect()
            if(Mpv1001RemoteGlobals.debugLevel >= 4) {
                Log.d(Mpv1001RemoteGlobals.TAG, "Mpv1001RemoteViewModel.handleSettings(): disconnect " +
                    "result: ${disconnectOK}.")
            }
        }

        // Set on every pass, even when already disconnected; nothing in this class clears it.
        updateBottomLine("Connection will restart after Settings.")
        // Unlike the other handlers, this waits even if the destination has changed, so leaving
        // SETTINGS takes up to about one second to be noticed.
        delay(1000L.milliseconds)
    }
}
