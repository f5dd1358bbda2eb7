/*
 * Runs one of several deferred tasks chosen by mode. target is cast to the type that mode expects,
 * so a mismatched target throws ClassCastException when run.
 */
package obfuscated

import androidx.activity.ComponentActivity
import androidx.camera.core.SurfaceRequest

import java.util.LinkedHashSet

import kotlin.jvm.internal.Ref

class DispatchRunnable(private val mode: Int, private val target: Any) : Runnable {

    override fun run() {

        when (mode) {
            0 -> {
                val executor = target as ComponentActivity.f
                executor.b?.run()
                // Clearing the field after running means a later run in mode 0 does nothing.
                executor.b = null
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val sessions = target as LinkedHashSet<androidx.camera.camera2.internal.p>
                for (session in sessions) {
                    session.b().o(session)
                }
            }
            2 -> {
                val owner = target as androidx.camera.core.i
                // The pending item is read and cleared inside one synchronized block before it is
                // passed on, so a later run finds it null.
                synchronized(owner.u) {
                    owner.w = null
                    val pendingItem = owner.v
                    if (pendingItem != null) {
                        owner.v = null
                        owner.f(pendingItem)
                    }
                }
            }
            3 -> {
                val request = target as SurfaceRequest
                request.f.cancel(true)
            }
            4 -> {
                val ref = target as Ref.ObjectRef<*>
                (ref.element as Invokable?)?.invoke()
            }
            5 -> {
                target as SafeRunner<*, *>
                throw NullPointerException()
            }
            else -> {
                // Every mode other than 0 through 5 treats target as a PendingTask and finishes it
                // with true.
                val task = target as PendingTask
                task.finish(true)
            }
        }
    }
}
