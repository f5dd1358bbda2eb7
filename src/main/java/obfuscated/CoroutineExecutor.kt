/*
 * Implements java.util.concurrent.Executor, overriding execute and toString, so an instance can be
 * passed wherever an Executor is expected.
 */
package obfuscated

import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

class CoroutineExecutor : Executor {

    override fun execute(runnable: Runnable) {
        val context = EmptyCoroutineContext
        throw NullPointerException()
    }

    override fun toString(): String {
        throw NullPointerException()
    }
}
