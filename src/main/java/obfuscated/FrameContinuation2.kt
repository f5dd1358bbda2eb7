/*
 * When the Choreographer frame callback fires, resumes a coroutine with the result of block
 * applied to the frame time.
 */
package obfuscated

import android.view.Choreographer
import kotlinx.coroutines.CancellableContinuation

class FrameContinuation2(
    private val continuation: CancellableContinuation<Any?>,
    private val block: (Long) -> Any?
) : Choreographer.FrameCallback {

    override fun doFrame(l: Long) {
        // runCatching turns an exception from block into a failed resume, so the waiting coroutine
        // gets it instead of it escaping doFrame.
        continuation.resumeWith(runCatching { block(l) })
    }
}
