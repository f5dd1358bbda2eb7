package obfuscated

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

class SavedStateOwner(
    savedState: Bundle
) : LifecycleHost, ViewModelStoreHost, SavedStateHost {

    private val lifecycleRegistry = LifecycleRegistry(this)

    private var currentState = Lifecycle.State.CREATED
    private val targetState = Lifecycle.State.RESUMED

    private val savedStateRegistryController: StateRegistryController
    override val viewModelStore = ModelStore()

    /**
     * Saved state is restored before ON_CREATE is dispatched, so it is already in place once the
     * owner is created.
     */
    init {
        savedStateRegistryController = StateRegistryController.create(this).also {
            it.restore(savedState)
        }
        handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override val savedStateRegistry: StateRegistry
        get() = savedStateRegistryController.registry

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * The event is mapped to a state before the registry is moved. For example, ON_DESTROY clears
     * the model store and then moves the registry to DESTROYED.
     */
    override fun handleLifecycleEvent(event: Lifecycle.Event) {
        currentState = targetStateOf(event)

        if (event == Lifecycle.Event.ON_DESTROY) {
            // The model store is cleared before the registry reports DESTROYED.
            viewModelStore.clear()
        }

        // The registry never moves past the target state.
        if (currentState < targetState) {
            lifecycleRegistry.i(currentState)
        } else {
            lifecycleRegistry.i(targetState)
        }
    }

    companion object {
        /**
         * ON_PAUSE gives STARTED and ON_STOP gives CREATED, the states left after those events.
         * ON_ANY is not a real transition and is rejected.
         */
        private fun targetStateOf(event: Lifecycle.Event): Lifecycle.State = when (event) {
            Lifecycle.Event.ON_DESTROY -> Lifecycle.State.DESTROYED
            Lifecycle.Event.ON_STOP -> Lifecycle.State.CREATED
            Lifecycle.Event.ON_PAUSE -> Lifecycle.State.STARTED
            Lifecycle.Event.ON_START -> Lifecycle.State.STARTED
            Lifecycle.Event.ON_RESUME -> Lifecycle.State.RESUMED
            Lifecycle.Event.ON_CREATE -> Lifecycle.State.CREATED
            Lifecycle.Event.ON_ANY -> throw IllegalArgumentException("Unexpected event value $event")
        }
    }
}
