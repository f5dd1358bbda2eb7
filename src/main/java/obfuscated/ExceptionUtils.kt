package obfuscated

import kotlinx.coroutines.CancellationException

/** Which failures a screen leaves unreported: a cancelled call (the user left) is no error. */
object ExceptionUtils {

    fun shouldIgnore(error: Throwable): Boolean = error is CancellationException
}
