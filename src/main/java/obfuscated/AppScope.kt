package obfuscated

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The scope of work that lasts as long as the app (a repository's collectors, the widget's
 * updates); one failing job does not cancel the others.
 */
object AppScope : CoroutineScope by CoroutineScope(SupervisorJob() + AppDispatchers.default) {
    val scope: CoroutineScope get() = this
}
