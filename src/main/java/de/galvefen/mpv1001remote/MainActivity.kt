/*
 * Starts the app: the activity records device values in Mpv1001RemoteGlobals, loads the view
 * model's data and sets the Compose content. Mpv1001RemoteApp collects uiState from that same
 * activity-scoped view model and switches between the destination screens through a navigation
 * suite whose layout follows screenOrientation. The other composables draw text in bordered,
 * rounded boxes. They share border, padding and clip values from the theme and differ only in
 * background colour, text style and an optional fixed-width caption.
 */
package de.galvefen.mpv1001remote

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import de.galvefen.mpv1001remote.ui.theme.Mpv1001RemoteTheme
import de.galvefen.mpv1001remote.ui.theme.boxBorder
import de.galvefen.mpv1001remote.ui.theme.boxRoundedCorners
import de.galvefen.mpv1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpv1001remote.ui.theme.receivedWidth
import de.galvefen.mpv1001remote.ui.theme.screenOrientation
import de.galvefen.mpv1001remote.ui.theme.sentWidth
import de.galvefen.mpv1001remote.ui.theme.textPadding
import de.galvefen.mpv1001remote.ui.theme.topStyle
import de.galvefen.mpv1001remote.ui.theme.screenTitleStyle
import de.galvefen.mpv1001remote.ui.theme.receivedStyle
import de.galvefen.mpv1001remote.ui.theme.sentStyle
import de.galvefen.mpv1001remote.ui.theme.bottomStyle

class MainActivity : ComponentActivity() {
  /**
   * The globals and screenOrientation are filled before loadData() and setContent, so both can
   * already rely on them; onCreate runs again whenever the system recreates the activity, which
   * refreshes these values each time.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (Mpv1001RemoteGlobals.debugLevel >= 1)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "MainActivity.onCreate() called.",
      )

    // Content is drawn behind the system bars, and the Scaffold's innerPadding passed to each
    // screen keeps it clear of them.
    enableEdgeToEdge()

    // Keep the screen on continuously while this app is active.

    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    // Get and store the device's Android ID as serial number.

    Mpv1001RemoteGlobals.serialNumber = Settings.Secure.getString(
      contentResolver,
      Settings.Secure.ANDROID_ID,
    )

    // Store the data directory.

    Mpv1001RemoteGlobals.myDataDir = applicationContext.dataDir

    // The navigation rail is chosen in landscape.

    screenOrientation = resources.configuration.orientation

    // myDataDir is nullable, so the safe call makes this line print "null" rather than throw if no
    // directory was stored.
    if (Mpv1001RemoteGlobals.debugLevel >= 1)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "MainActivity.onCreate(): dataDir = " + Mpv1001RemoteGlobals.myDataDir?.path,
      )

    // Initialize the MVVM viewmodel:

    val viewModel = ViewModelProvider(this).get(
      Mpv1001RemoteViewModel::class.java,
    )

    // ViewModelProvider(this) here and viewModel() in Mpv1001RemoteApp both resolve to this
    // activity's ViewModelStore, so the data loaded here is what the UI collects. After a rotation
    // the retained instance is reused and loadData() runs on it again.
    viewModel.loadData()

    // Initialize the MVVM UI:

    setContent {
      // Wrapping in the app theme makes MaterialTheme.colorScheme in the text composables below
      // resolve to the app's colours.
      Mpv1001RemoteTheme { Mpv1001RemoteApp() }
    }
  }  // onCreate()
}  // MainActivity

/**
 * Root composable: maps the current destination in uiState to a screen and lets navigation clicks
 * change it only through the view model.
 */
@Composable
fun Mpv1001RemoteApp() {
    val viewModel: Mpv1001RemoteViewModel = viewModel()
    // Collection runs only while the lifecycle is at least STARTED; each new uiState value
    // triggers recomposition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Side rail in landscape, bottom bar otherwise
    val navigationType: NavigationSuiteType =
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
            // screenOrientation is read when this composes, e.g. ORIENTATION_LANDSCAPE gives a
            // side rail and portrait gives a bottom bar.
            NavigationSuiteType.NavigationRail
        else
            NavigationSuiteType.NavigationBar
    NavigationSuiteScaffold(
        navigationSuiteItems = {
            AppDestinations.entries.forEach {
                // One item per enum entry in declaration order (Operate, Check, Settings). A click
                // only updates the view model, and the shown screen changes when the new state
                // recomposes this function.
                item(
                    selected = it == state.currentDestination,
                    onClick = { viewModel.updateCurrentDestination(it) },
                    icon = {
                        Icon(
                            painterResource(it.icon),
                            contentDescription = it.label
                        )
                    },
                    label = { Text(it.label) }
                )
            }
        },
        layoutType = navigationType
    ) {
        Scaffold(Modifier.fillMaxSize()) { innerPadding ->
            when (state.currentDestination) {
                // The when is exhaustive over the enum, so adding a destination requires a new
                // branch here.
                AppDestinations.OPERATE -> OperateUI(Modifier.padding(innerPadding))
                AppDestinations.CHECK -> CheckUI(Modifier.padding(innerPadding))
                AppDestinations.SETTINGS -> SettingsUI(Modifier.padding(innerPadding))
            }
        }
    }
}

@Composable
fun TopText(state: String) {

    // Modifier order matters: the border sits on the outer bounds, padding insets the rest, and
    // clip comes before background, so the coloured fill is rounded and inset by textPadding
    // inside the border.
    Text(
        state,
        Modifier
            .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(MaterialTheme.colorScheme.primary),
        color = MaterialTheme.colorScheme.onPrimary,
        style = topStyle
    )
}

@Composable
fun ScreenTitleText(state: String) {

    // Same box as TopText but filled with the secondary colour and drawn with screenTitleStyle.
    Text(
        state,
        Modifier
            .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(MaterialTheme.colorScheme.secondary),
        color = MaterialTheme.colorScheme.onSecondary,
        style = screenTitleStyle
    )

}

@Composable
fun ReceivedText(state: String) {

    // Same box construction as TopText, with a secondary fill.
    val modifier: Modifier = Modifier
        .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
        .fillMaxWidth()
        .padding(textPadding)
        .clip(RoundedCornerShape(clipRoundedCorners))
        .background(MaterialTheme.colorScheme.secondary)

    // The value Text fills whatever width remains after the fixed-width caption, so SpaceBetween
    // has no spare space to distribute.
    Row(
        modifier,
        Arrangement.SpaceBetween,
        Alignment.CenterVertically,
        ) {
        // A fixed caption width makes the value start at the same horizontal position in every
        // ReceivedText row.
        Text(
            "Received:",
            Modifier
                .width(receivedWidth),
            color = MaterialTheme.colorScheme.onSecondary,
            style = receivedStyle
        )
        Text(
            state,
            Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSecondary,
            style = receivedStyle
        )
    }
}

@Composable
fun SentText(state: String) {

    // Mirrors ReceivedText, using sentWidth and sentStyle for the caption column.
    val modifier: Modifier = Modifier
        .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
        .fillMaxWidth()
        .padding(textPadding)
        .clip(RoundedCornerShape(clipRoundedCorners))
        .background(MaterialTheme.colorScheme.secondary)

    Row(
        modifier,
        Arrangement.SpaceBetween,
        Alignment.CenterVertically,
        ) {
        Text(
            "Sent:",
            Modifier.width(sentWidth),
            color = MaterialTheme.colorScheme.onSecondary,
            style = sentStyle
        )
        Text(
            state,
            Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSecondary,
            style = sentStyle
        )
    }
}

@Composable
fun BottomText(state: String) {

    // Same box as TopText, using bottomStyle for the status text.
    val modifier: Modifier = Modifier
        .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
        .fillMaxWidth()
        .padding(textPadding)
        .clip(RoundedCornerShape(clipRoundedCorners))
        .background(MaterialTheme.colorScheme.primary)

    Text(
        state,
        modifier,
        color = MaterialTheme.colorScheme.onPrimary,
        style = bottomStyle
    )
}
