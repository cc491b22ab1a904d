/*
 * Logs go to standard output, and a non-empty qualifiers property reconfigures Robolectric before
 * the activity is built. The loop drains the main looper every 100 ms, so work posted to the
 * Android main thread keeps running while any window is open.
 */
package de.galvefen.mpv1001remote

import android.os.Looper
import android.provider.Settings
import de.galvefen.mpv1001remote.device.Mpv1001StandIn
import java.awt.Window
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start: Robolectric hosts MainActivity as Android would, beside the MPV1001 stand-in on port
 * 5025, until the window is closed. -Dqualifiers=land starts it in landscape.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        System.getProperty("qualifiers", "").let { if (it.isNotEmpty()) RuntimeEnvironment.setQualifiers(it) }
        val application = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "5eed1001cafe0001")
        // use closes the device server once the last window has closed.
        Mpv1001StandIn(5025).use {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            while (Window.getWindows().any { it.isDisplayable }) {
                // Runs the tasks queued on the main looper up to now.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
        }
    }

    companion object {
        /**
         * JvmStatic gives the class a real static main, so it can be launched as a plain Java
         * program.
         */
        @JvmStatic
        fun main(args: Array<String>) = JUnitCore.main(Start::class.java.name)
    }
}
