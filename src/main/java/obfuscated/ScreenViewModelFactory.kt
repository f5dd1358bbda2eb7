package obfuscated

import kotlin.reflect.KClass

/**
 * Creates view models scoped to a screen: the screen's own store, or the shared store named
 * [viewModelKey].
 */
interface ScreenViewModelFactory {
    fun <VM : BaseViewModel> create(type: KClass<VM>, viewModelKey: String?): VM
}
