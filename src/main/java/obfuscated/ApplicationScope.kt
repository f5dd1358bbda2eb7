package obfuscated

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The coroutine scope of the whole process: work launched here is bound to no screen, and one
 * failing job does not cancel the others.
 */
object ApplicationScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
