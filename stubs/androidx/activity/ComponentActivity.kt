// Stand-in for androidx.activity.ComponentActivity, which no registry here serves: an
// android.app.Activity that owns a ViewModelStore and a Lifecycle that follows its callbacks.
package androidx.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), ViewModelStoreOwner, LifecycleOwner {
    override val viewModelStore = ViewModelStore()
    override val lifecycle = LifecycleRegistry.createUnsafe(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    // Clearing the store cancels the view models' scopes, as on Android when an activity finishes.
    override fun onDestroy() {
        lifecycle.currentState = Lifecycle.State.DESTROYED
        // This always clears. ComponentActivity keeps the store across configuration changes.
        viewModelStore.clear()
        super.onDestroy()
    }

    companion object {
        // RobolectricTestRunner, the Android host here, makes AWT headless; the window of setContent
        // needs it back before a view model's Dispatchers.Main (Swing) first reads it.
        init { System.setProperty("java.awt.headless", "false") }
    }
}
