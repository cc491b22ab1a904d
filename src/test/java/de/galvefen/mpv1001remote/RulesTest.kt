/*
 * Tests the rules of the view model, the command enum and the client directly, without clicking.
 * It covers how each setter filters input, how command text maps to entries and how loadData
 * treats missing or short files. It also checks which Check sends are refused, how connection
 * failures are reported, and that the client allows only one connection and one initialization.
 * Calls are made from the test thread, and where work runs elsewhere the test awaits the published
 * state.
 */
package de.galvefen.mpv1001remote

import java.io.File
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppHarness() {
    @Test
    fun inputIsFilteredAsTheViewModelTakesIt() {
        // Spaces, the underscore and "!" are dropped, while letters, digits, dots and hyphens are
        // kept, giving "myhost1.example-net".
        viewModel.updateHostName(" my host_1.example-net! ")
        viewModel.updateHostPort("50a25")
        viewModel.updateConnectTimeout("1.5s")
        viewModel.updateResponseTimeout("-30")
        viewModel.updateDebugLevel("3x")
        viewModel.updateCh1Limit("-1.5A")
        viewModel.updateCh1Voltage("12,5 V")
        assertEquals("myhost1.example-net", state.hostName)
        // These four fields keep digits only: "50a25" becomes 5025, "1.5s" becomes 15, "-30"
        // becomes 30 and "3x" becomes 3.
        assertEquals(listOf("5025", "15", "30", "3"), listOf(state.hostPort, state.connectTimeout, state.responseTimeout, state.debugLevel))
        // The debug level is also copied into the global at once.
        assertEquals(3, Mpv1001RemoteGlobals.debugLevel)
        // Limit and voltage keep a minus sign and a dot, so "-1.5A" becomes -1.5. The comma is
        // dropped, so "12,5 V" becomes 125.
        assertEquals("-1.5", state.ch1Limit)
        assertEquals("125", state.ch1Voltage)
    }

    @Test
    fun commandTextMapsToItsEntryAndUnknownTextIsIgnored() {
        assertEquals(Mpv1001Command.VoltCh1Q, Mpv1001Command.fromString("VOLT? CH1"))
        // fromString is case-sensitive, and text matching no entry gives InvalidCommand.
        assertEquals(Mpv1001Command.InvalidCommand, Mpv1001Command.fromString("volt? ch1"))
        viewModel.updateCheckCommandOrQuery("LIMIT? CH1")
        viewModel.updateCheckCommandOrQuery("BOGUS?")
        assertEquals(Mpv1001Command.LimitCh1Q, state.checkCommandOrQuery)
    }

    @Test
    fun loadDataKeepsDefaultsWithoutAFileAndStopsAtAShortOne() {
        // Without a file, loadData returns false and keeps the defaults, for example port 5025.
        assertFalse(viewModel.loadData())
        assertEquals("5025", state.hostPort)
        File(Mpv1001RemoteGlobals.myDataDir, "settings.txt").writeText("short-host\n6000\n")
        // A two-line file sets the first two values and then stops. The connect timeout keeps its
        // default of 180, and loadData still returns false.
        assertFalse(viewModel.loadData())
        assertEquals(listOf("short-host", "6000", "180"), listOf(state.hostName, state.hostPort, state.connectTimeout))
    }

    @Test
    fun checkRefusesSettersWithoutAValueAndSendsClsAndRstAsCommands() {
        connectTo(device.port)
        viewModel.updateCurrentDestination(AppDestinations.CHECK)
        await("the initialization") { device.received.size == 3 }
        // Outp, Volt and Limit need a value after them, so sending their bare text is refused.
        for (command in listOf(Mpv1001Command.Outp, Mpv1001Command.Volt, Mpv1001Command.Limit, Mpv1001Command.Cls, Mpv1001Command.Rst)) {
            viewModel.updateCheckCommandOrQuery(command.text)
            viewModel.onAction(Mpv1001UiAction.OnCheckSendButtonPressed)
            // Waiting for the status to clear lets each send finish before the next pick replaces
            // it.
            await("the send of ${command.text}") { !state.checkSendButtonStatus }
        }
        // Only *CLS and *RST reach the device, three initialization lines plus two make five.
        await("*CLS and *RST") { device.received.size == 5 }
        assertEquals(listOf("*CLS", "*RST"), device.received.drop(3))
        // Neither command is answered, so the received string stays empty.
        assertEquals("", state.receivedString)
        // Each of the three refused setters logs one line under TAG.
        assertEquals(3, ShadowLog.getLogsForTag(Mpv1001RemoteGlobals.TAG).count { "invalid command or query" in it.msg })
    }

    @Test
    fun connectionFailuresShowOnTheBottomLine() {
        // At start no host name is set, so the first connection attempt reports this.
        await("the empty host name") { state.bottomLine == "Please enter a valid hostname." }

        // Binding port 0 and closing at once gives a port that nobody listens on, so the
        // connection is refused.
        val unused = ServerSocket(0).run { localPort.also { close() } }
        connectTo(unused)
        await("the refused connection") { state.bottomLine == "Could not connect to localhost." }

        // A device that drops the line when asked for its identification.
        ServerSocket(0).use { dropping ->
            thread(isDaemon = true) {
                runCatching {
                    // Each accepted connection is read until *IDN? and then closed, so the app
                    // sees the end of the stream. Once the server socket closes, accept throws and
                    // runCatching ends the thread.
                    while (true) dropping.accept().use { it.getInputStream().bufferedReader().lineSequence().first { line -> line == "*IDN?" } }
                }
            }
            connectTo(dropping.localPort)
            await("the dropped line") { state.bottomLine == "Connection is closed." }
        }
    }

    @Test
    fun clientRefusesASecondConnectAndInitializesOnlyOnce() {
        // With Settings current the view model's connection stays closed, so the device hears only
        // this test's own client.
        viewModel.updateCurrentDestination(AppDestinations.SETTINGS)
        connectTo(device.port)
        val client = Mpv1001Client().also { it.setViewModelOnScpiClient(viewModel) }
        runBlocking {
            assertTrue(client.initialize())
            // After the first initialize the client counts as connected, so a second connect
            // returns false.
            assertFalse(client.connect("localhost", device.port, 1, 1))
            assertTrue(client.isConnected())
            assertTrue(client.initialize())
            assertTrue(client.query(Mpv1001Command.Idn))
        }
        // One initialization's three lines are followed by the single query, so the second
        // initialize sent nothing.
        assertEquals(listOf("*RST", "*IDN?", "SYSTEM:ERROR?", "*IDN?"), device.received)
    }
}
