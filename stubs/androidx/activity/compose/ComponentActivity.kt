// Stand-in for androidx.activity.compose.setContent: shows the content in a Compose desktop window
// sized from the activity's configuration (one dp a pixel), with the activity as LocalContext,
// LocalViewModelStoreOwner and LocalLifecycleOwner.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import javax.swing.SwingUtilities
import javax.swing.WindowConstants

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val activity = this
    val configuration = resources.configuration
    SwingUtilities.invokeAndWait {
        // Each call opens a new window. Android's setContent replaces the activity's content
        // instead.
        ComposeWindow().apply {
            title = activity.title.toString()
            defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
            setSize(configuration.screenWidthDp, configuration.screenHeightDp)
            setContent {
                CompositionLocalProvider(
                    LocalContext provides activity,
                    LocalViewModelStoreOwner provides activity,
                    LocalLifecycleOwner provides activity,
                    content = content,
                )
            }
            isVisible = true
        }
    }
}
