package obfuscated

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs work off the main thread on one background worker, in the order it is handed in.
 */
object Coroutine {
    private val worker = Dispatchers.Default.limitedParallelism(1)

    fun background(block: suspend () -> Unit): Job = ApplicationScope.launch(worker) { block() }
}
