package obfuscated

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The coroutine dispatchers of the app, under the names the code uses.
 */
object AppDispatchers {
    @JvmField val io: CoroutineDispatcher = Dispatchers.IO
    @JvmField val IO: CoroutineDispatcher = Dispatchers.IO
    @JvmField val default: CoroutineDispatcher = Dispatchers.Default
    @JvmField val Default: CoroutineDispatcher = Dispatchers.Default
    val background: CoroutineDispatcher get() = Dispatchers.Default
    val main: CoroutineDispatcher get() = Dispatchers.Main
}
