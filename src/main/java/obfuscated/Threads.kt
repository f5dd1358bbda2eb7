package obfuscated

import android.os.Handler
import android.os.Looper

/**
 * Runs code on the main thread: at once when already there, else posted to it.
 */
object Threads {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
