/*
 * Tests whole user jobs through the app's window: starting, moving between the three destinations
 * in both orientations, and saving and reloading settings. It also covers connecting and sending
 * from the Operate and Check screens. Each test drives controls by their accessible name through
 * AppHarness. It checks both what the window shows and the lines the device received, and it waits
 * with await because the view model and the device work on other threads.
 */
package de.galvefen.mpv1001remote

import android.content.res.Configuration
import de.galvefen.mpv1001remote.device.Mpv1001StandIn
import de.galvefen.mpv1001remote.ui.theme.screenOrientation
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JobsTest : AppHarness() {
    @Test
    fun startOpensOperateWithTopLineAndNavigation() {
        await("Operate") { shown("MPV1001 Remote Operation") }
        assertTrue(shown("MPV1001 Remote v1.0 by Jane Doe (c) 2026"))
        assertEquals(listOf("Operate", "Check", "Settings"), tabs().map { it.first })
        assertEquals(AppDestinations.OPERATE, state.currentDestination)
    }

    @Test
    fun navigationIsABarInPortraitAndARailInLandscape() {
        click("Check")
        await("Check") { shown("Check MPV1001 Commands and Queries") }
        click("Settings")
        await("Settings") { shown("Configure MPV1001 Remote Settings") }
        click("Operate")
        await("Operate") { shown("MPV1001 Remote Operation") }
        // All tabs share one y coordinate, so in portrait they sit in a single row.
        assertEquals(1, tabs().map { it.second.y }.distinct().size)

        // New qualifiers apply only to activities built afterwards, which is why the app is
        // restarted.
        RuntimeEnvironment.setQualifiers("+land")
        restartApp()
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, screenOrientation)
        await("the rail") { tabs().size == 3 }
        // All three tabs share one x coordinate, so in landscape they form a column.
        assertEquals(1, tabs().map { it.second.x }.distinct().size)
    }

    @Test
    fun settingsAreSavedAndLoadedByTheNextStart() {
        click("Settings")
        await("Settings") { shown("Configure MPV1001 Remote Settings") }
        // The five Settings fields in tree order: host name, port, connect timeout, response
        // timeout and debug level.
        listOf("my-host.local", "6025", "17", "4", "2").forEachIndexed { field, text -> type(field, text) }
        await("the typed settings") { fields() == listOf("my-host.local", "6025", "17", "4", "2") }
        val saved = File(Mpv1001RemoteGlobals.myDataDir, "settings.txt")
        // The file holds one value per line, and each line, the last included, ends in a newline.
        assertEquals("my-host.local\n6025\n17\n4\n2\n", saved.readText())
        assertEquals(2, Mpv1001RemoteGlobals.debugLevel)

        // Resetting the level to 1 proves that the 2 read after the restart comes from the file.
        Mpv1001RemoteGlobals.debugLevel = 1
        restartApp()
        click("Settings")
        await("the loaded settings") { fields() == listOf("my-host.local", "6025", "17", "4", "2") }
        assertEquals(2, Mpv1001RemoteGlobals.debugLevel)
    }

    @Test
    fun operateConnectsAndInitializesTheDevice() {
        connectTo(device.port)
        await("the connection") { shown("Connected to localhost.") && line("Received:") == "0,\"No error\"" }
        // Connecting sends exactly these three lines in this order. The Received line shows the
        // answer to SYSTEM:ERROR?.
        assertEquals(listOf("*RST", "*IDN?", "SYSTEM:ERROR?"), device.received)
    }

    @Test
    fun operateSendsLimitVoltageAndOutput() {
        connectTo(device.port)
        type(0, "1.5")
        type(1, "12.5")
        clickSwitch()
        click("Send")
        // The three initialization lines plus the three sent by Send make six.
        await("the three commands") { device.received.size == 6 }
        // Sent shows only the last line of the three.
        assertEquals("OUTP CH1, ON", line("Sent:"))
        assertEquals(listOf("LIMIT CH1,1.5", "VOLT CH1,12.5", "OUTP CH1, ON"), device.received.drop(3))
    }

    @Test
    fun checkSendsThePickedQueryAndShowsTheReply() {
        connectTo(device.port)
        click("Check")
        // Here the field shows *IDN? at first, so clicking that name opens the menu.
        await("Check") { shown("*IDN?") }
        click("*IDN?")
        await("the menu") { shown("TEMP?") }
        click("TEMP?")
        await("the picked query") { state.checkCommandOrQuery == Mpv1001Command.Temp }
        click("Send")
        await("the reply") { line("Received:") == "25.0" }
        assertEquals("TEMP?", line("Sent:"))
    }

    @Test
    fun leavingSettingsReconnectsWithTheNewPort() {
        Mpv1001StandIn(0).use { second ->
            connectTo(device.port)
            await("the first connection") { shown("Connected to localhost.") }
            click("Settings")
            // Entering Settings closes the connection.
            await("the closed connection") { shown("Connection will restart after Settings.") }
            type(1, second.port.toString())
            click("Operate")
            // Leaving Settings reconnects using the new port. The second device must then receive
            // the three initialization lines.
            await("the second connection") { shown("Connected to localhost.") && second.received.size == 3 }
            assertEquals(listOf("*RST", "*IDN?", "SYSTEM:ERROR?"), second.received)
        }
    }
}
