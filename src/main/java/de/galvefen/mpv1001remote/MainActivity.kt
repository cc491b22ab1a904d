package de.galvefen.mpv1001remote

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (Mpv1001RemoteGlobals.debugLevel >= 1)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "MainActivity.onCreate() called.",
      )

    // Edge-to-edge is set before setContent so the Compose UI draws under the system bars from the
    // first frame.
    enableEdgeToEdge()

    // Keep the screen on continuously while this app is active.

    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    // Get and store the device's Android ID as serial number.

    Mpv1001RemoteGlobals.serialNumber = Settings.Secure.getString(
      contentResolver,
      Settings.Secure.ANDROID_ID,
    )

    // Store the data directory.

    Mpv1001RemoteGlobals.myDataDir = this.getApplicationContext().getDataDir()

    if (Mpv1001RemoteGlobals.debugLevel >= 1)
      Log.d(
        Mpv1001RemoteGlobals.TAG,
        "MainActivity.onCreate(): dataDir = " + Mpv1001RemoteGlobals.myDataDir?.path,
      )

    // Initialize the MVVM viewmodel:

    val viewModel = ViewModelProvider(this).get(
      Mpv1001RemoteViewModel::class.java,
    )

    // Data is loaded before setContent, so the first composition already sees the stored values.
    viewModel.loadData()

    // Initialize the MVVM UI:

    setContent {
      // The view model is obtained from ViewModelProvider with this activity as owner, so it
      // survives configuration changes.
      Mpv1001Remote()
    }
  }  // onCreate()
}  // MainActivity
