package obfuscated

import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * An entry of a back stack: the [destination] registered under [route], its [arguments] and the
 * state kept for the screen while the entry lives.
 */
class ScreenState(
    val route: String,
    val destination: NavigationEntry,
    val arguments: Bundle,
    savedViewModelKeys: Set<String>,
    val resultTarget: ResultTarget<*, *>?,
    var result: Parcelable?,
    val scopeId: String,
    val savedState: Bundle,
) {
    /** The names of the shared view model stores this entry uses. */
    val savedViewModelKeys: MutableSet<String> = LinkedHashSet(savedViewModelKeys)

    /** The screen, once the destination has built it. */
    val screen = MutableStateFlow<Screen?>(null)

    var isTransitioning = false

    var lifecycleOwner = ScreenLifecycleOwner()

    /** The lifecycle work of the screen is scoped to. */
    val screenScope get() = lifecycleOwner

    val savedStateOwner = SavedStateOwner(savedState)

    val visible: MutableState<Boolean> = mutableStateOf(false)

    /** Overlays (bottom sheets) are drawn above the topmost regular screen. */
    val isDestination: Boolean
        get() = destination.options.bottomSheet

    override fun toString(): String = "ScreenState($route, $scopeId)"
}
