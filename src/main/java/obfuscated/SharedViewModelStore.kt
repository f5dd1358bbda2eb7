package obfuscated

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelStore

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
) {
    val savedStateOwner = SavedStateOwner(state)

    val viewModelStore: ViewModelStore
        get() = savedStateOwner.viewModelStore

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
