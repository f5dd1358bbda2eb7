/*
 * Resumes a suspended continuation on a Choreographer frame with onFrame's result for the frame
 * time. If onFrame throws, the continuation resumes with that exception instead.
 */
package obfuscated

import android.view.Choreographer

internal class FrameContinuation(
    continuation: kotlinx.coroutines.c<Any?>,
    platformResizer: androidx.compose.ui.platform.h,
    private val onFrame: Transform<Long, Any?>
) : Choreographer.FrameCallback {

    private val continuation: ResumableContinuation<Any?> = continuation

    override fun doFrame(frameTimeNanos: Long) {
        continuation.resumeWith(runCatching { onFrame.invoke(frameTimeNanos) })
    }
}
