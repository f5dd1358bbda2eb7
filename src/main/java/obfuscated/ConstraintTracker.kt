package obfuscated

import android.content.Context
import androidx.work.impl.utils.taskexecutor.TaskExecutor

internal abstract class ConstraintTracker<T>(
    context: Context,
    protected val taskExecutor: TaskExecutor,
) {
    /**
     * Holds the application context rather than the one passed in, so a short-lived context is not
     * retained.
     */
    protected open val appContext: Context = context.applicationContext

    private val lock = Any()
    private val listeners = LinkedHashSet<ConstraintListener<T>>()

    private var state: T? = null

    abstract fun readState(): T

    /** The first listener starts the tracking; each new one hears the current state at once. */
    @Suppress("UNCHECKED_CAST")
    fun addListener(listener: ConstraintListener<T>) {
        synchronized(lock) {
            if (listeners.add(listener)) {
                if (listeners.size == 1) {
                    state = readState()
                    startTracking()
                }
                listener.onConstraintChanged(state as T)
            }
        }
    }

    /** The last listener to leave stops the tracking. */
    fun removeListener(listener: ConstraintListener<T>) {
        synchronized(lock) {
            if (listeners.remove(listener) && listeners.isEmpty()) stopTracking()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun setState(newState: T) {
        synchronized(lock) {
            // An equal state is skipped only once a non-null state has been stored.
            if (state != null && state == newState) return
            state = newState
            // Snapshot taken under the lock. Listeners added or removed later do not affect this
            // dispatch.
            val listenersList = listeners.toList()
            // Listeners get the state current at the time the task runs
            taskExecutor.mainThreadExecutor.execute {
                listenersList.forEach { it.onConstraintChanged(state as T) }
            }
        }
    }

    abstract fun startTracking()

    abstract fun stopTracking()
}
