package obfuscated

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Lifecycle as LifecycleState
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

/** The shared view model stores of a navigation controller, by name. */
class SharedViewModelStores {
    val stores = mutableMapOf<String, SharedViewModelStore>()
}

/**
 * A view model store shared by name between back stack entries. It lives as long as one of its
 * owner entries does; when the last one is destroyed, its view models are cleared.
 */
class SharedViewModelStore(
    state: Bundle,
    owner: ScreenState,
    private val stores: SharedViewModelStores,
    val name: String,
) : ViewModelStoreOwner, SavedStateRegistryOwner {
    val savedStateOwner = SavedStateOwner(state)

    override val viewModelStore: ViewModelStore
        get() = savedStateOwner.viewModelStore

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateOwner.savedStateRegistry

    override val lifecycle: LifecycleState
        get() = savedStateOwner.lifecycle

    private val owners = mutableSetOf<ScreenState>()

    init {
        addOwner(owner)
    }

    fun addOwner(entry: ScreenState) {
        if (!owners.add(entry)) return
        entry.savedViewModelKeys.add(name)
        entry.lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                owners.remove(entry)
                if (owners.isEmpty()) {
                    savedStateOwner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    stores.stores.remove(name)
                }
            }
        })
    }
}
