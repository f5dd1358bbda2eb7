/*
 * Gives code outside an activity or fragment its own lifecycle, view model store and saved-state
 * registry, restored from the given Bundle. The constructor restores the state and then moves the
 * lifecycle to CREATED. Callers then drive it through handleLifecycleEvent, which maps each event
 * to a state and clears every stored view model on ON_DESTROY.
 */
package obfuscated

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

class SavedStateOwner(
    savedState: Bundle
) : LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {

    val lifecycleRegistry = LifecycleRegistry(this)

    private var currentState = Lifecycle.State.CREATED
    private val targetState = Lifecycle.State.RESUMED

    val savedStateRegistryController: SavedStateRegistryController
    override val viewModelStore = ViewModelStore()

    init {
        // Restoring must happen while the lifecycle is still INITIALIZED, so it comes before the
        // ON_CREATE step below; lifecycleRegistry is already set here because it is declared
        // earlier.
        savedStateRegistryController = SavedStateRegistryController.create(this).also {
            it.performRestore(savedState)
        }
        handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    fun handleLifecycleEvent(event: Lifecycle.Event) {
        // For example, ON_PAUSE maps to STARTED, which is below RESUMED, so the registry is set to
        // STARTED.
        currentState = targetStateOf(event)

        if (event == Lifecycle.Event.ON_DESTROY) {
            viewModelStore.clear()
        }

        // The registry never moves past the target state.
        if (currentState < targetState) {
            lifecycleRegistry.currentState = currentState
        } else {
            lifecycleRegistry.currentState = targetState
        }
    }

    companion object {
        private fun targetStateOf(event: Lifecycle.Event): Lifecycle.State = when (event) {
            Lifecycle.Event.ON_DESTROY -> Lifecycle.State.DESTROYED
            Lifecycle.Event.ON_STOP -> Lifecycle.State.CREATED
            Lifecycle.Event.ON_PAUSE -> Lifecycle.State.STARTED
            Lifecycle.Event.ON_START -> Lifecycle.State.STARTED
            Lifecycle.Event.ON_RESUME -> Lifecycle.State.RESUMED
            Lifecycle.Event.ON_CREATE -> Lifecycle.State.CREATED
            // ON_ANY maps to no single state, so it is rejected.
            Lifecycle.Event.ON_ANY -> throw IllegalArgumentException("Unexpected event value $event")
        }
    }
}
