/*
 * Pairs an Android View with a method that binds content to it under a continuation.
 */
package obfuscated

import android.view.View
import androidx.compose.foundation.text.input.internal.d
import kotlin.coroutines.Continuation

interface ComposeViewHost {
    val view: View
    fun bindContent(content: d, continuation: Continuation<*>)
}
