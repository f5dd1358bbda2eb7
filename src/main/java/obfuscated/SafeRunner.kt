/*
 * Declares runSafely, a generic method that takes a block with a CoroutineScope receiver. It also
 * has a companion constant DEFAULT equal to 0.
 */
package obfuscated

import kotlinx.coroutines.CoroutineScope as RunnerScope

class SafeRunner {

    fun <V : Any?> runSafely(block: RunnerScope.() -> V): V {
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            throw NullPointerException()
        }
    }

    companion object {
        const val DEFAULT = 0
    }
}
