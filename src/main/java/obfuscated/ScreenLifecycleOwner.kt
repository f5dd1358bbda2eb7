package obfuscated

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * The view lifecycle of a back stack entry; the [de.talvovio.libs.navigation.NavController] moves
 * it with the entry's visibility and the activity's lifecycle.
 */
class ScreenLifecycleOwner : LifecycleOwner {

    val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    fun handleLifecycleEvent(event: Lifecycle.Event) {
        lifecycleRegistry.handleLifecycleEvent(event)
    }
}
