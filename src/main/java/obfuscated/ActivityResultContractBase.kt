/*
 * Contract base: createIntent builds the launch Intent from an input, and parseResult maps the
 * returned result code and Intent to an output.
 */
package obfuscated

import android.content.Intent
import androidx.activity.ComponentActivity
import java.io.Serializable

abstract class ActivityResultContractBase<I, O> {

    abstract fun createIntent(context: ComponentActivity, input: I): Intent
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    class SynchronousResult<T>(result: Serializable) {
        val value: T = result as T
    }

    /**
     * The default null means no result is available without launching.
     */
    open fun getSynchronousResult(context: ComponentActivity, input: I): SynchronousResult<O>? = null
}
