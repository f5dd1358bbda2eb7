package obfuscated

import androidx.compose.foundation.lazy.layout.e

/**
 * A [DisposableHandle] that clears the registration on the given state
 * when disposed.
 *
 * @param prefetchState The state holding the registration.
 */
class PrefetchHandleDisposer(
    private val prefetchState: e
) : DisposableHandle {
    /**
     * Disposing only nulls the field, so calling it twice has no further effect.
     */
    override fun dispose() {
        prefetchState.d = null
    }
}
