package obfuscated

/**
 * A view model held by the injector that is told when a screen becomes active, so that it can
 * refresh what it shows.
 */
interface ScopedViewModel {
    fun onActive()
}
