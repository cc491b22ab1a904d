package de.galvefen.mpv1001remote

import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import de.galvefen.mpv1001remote.device.Mpv1001StandIn
import java.awt.Window
import javax.accessibility.AccessibleContext
import javax.accessibility.AccessibleRole
import javax.swing.SwingUtilities
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Starts MainActivity as the program does, beside the device stand-in on a free port, and drives
 * the app's window as a user would, through the accessible nodes of its composables.
 */
abstract class AppHarness {
    lateinit var device: Mpv1001StandIn
    lateinit var activity: ActivityController<MainActivity>
    /**
     * Each read builds a new provider on the current activity, so after restartApp it returns the
     * new activity's view model. It is the same instance that the composables get from
     * viewModel().
     */
    val viewModel get() = ViewModelProvider(activity.get()).get(Mpv1001RemoteViewModel::class.java)
    /**
     * A snapshot taken at the time of the call, so await conditions re-read it on each poll.
     */
    val state get() = viewModel.uiState.value

    @Before
    fun startApp() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5eed1001cafe0001")
        // Port 0 lets the system choose a free port, and device.port holds the one chosen.
        device = Mpv1001StandIn(0)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stopApp() {
        closeApp()
        device.close()
    }

    fun closeApp() {
        activity.pause().stop().destroy()
        // The windows are disposed separately, on the Swing thread, once the activity is
        // destroyed.
        onSwing { Window.getWindows().forEach { it.dispose() } }
    }

    fun restartApp() {
        closeApp()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    // Host and port set the way Settings sets them.
    fun connectTo(port: Int) {
        viewModel.updateHostName("localhost")
        viewModel.updateHostPort(port.toString())
    }

    fun <T> onSwing(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching carries any exception out of the event thread, and getOrThrow rethrows it
        // unchanged in the test thread.
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    private fun nodes(): List<AccessibleContext> {
        val found = mutableListOf<AccessibleContext>()
        fun walk(node: AccessibleContext?) {
            if (node == null) return
            found += node
            // Depth-first and parent-first, so the list order follows the on-screen tree order.
            // Null children are skipped.
            for (i in 0 until node.accessibleChildrenCount) walk(node.getAccessibleChild(i)?.accessibleContext)
        }
        // Only displayable windows are walked, so windows disposed by an earlier closeApp are
        // never searched.
        Window.getWindows().filter { it.isDisplayable }.forEach { walk(it.accessibleContext) }
        return found
    }

    fun click(name: String) = onSwing {
        // The action check skips plain labels with the same name. Action 0 is the default action,
        // a click, and first throws NoSuchElementException if no node matches.
        nodes().first { it.accessibleName == name && it.accessibleAction != null }.accessibleAction.doAccessibleAction(0)
    }

    fun clickSwitch() = onSwing {
        // Takes the first check box in tree order, so it acts on the first switch on screen.
        nodes().first { it.accessibleRole == AccessibleRole.CHECK_BOX }.accessibleAction.doAccessibleAction(0)
    }

    private fun editables() = nodes().filter { it.accessibleEditableText != null }

    fun fields(): List<String> = onSwing { editables().map { it.accessibleName } }

    /**
     * The index counts editable nodes in tree order. For example, on Settings index 1 is the port
     * field, as JobsTest uses it.
     */
    fun type(field: Int, text: String) = onSwing { editables()[field].accessibleEditableText.setTextContents(text) }

    fun shown(text: String): Boolean = onSwing { nodes().any { it.accessibleName == text } }

    fun tabs() = onSwing { nodes().filter { it.accessibleRole == AccessibleRole.PAGE_TAB }.map { it.accessibleName to it.accessibleComponent.bounds } }

    // The value beside a label such as "Sent:" or "Received:".
    fun line(label: String): String = onSwing {
        // Matches a node with exactly two children whose first child is named label, and returns
        // the name of the second child.
        nodes().first { it.accessibleChildrenCount == 2 && it.getAccessibleChild(0).accessibleContext.accessibleName == label }
            .getAccessibleChild(1).accessibleContext.accessibleName
    }

    fun await(what: String, condition: () -> Boolean) {
        // Polls every 100 ms for up to 20 s. The failure message includes the state at that
        // moment.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for: $what (state: $state)")
            Thread.sleep(100)
        }
    }
}
