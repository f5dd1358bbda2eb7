package obfuscated

class CallbackList {
    val callbacks = ArrayList<Resumable>()

    // Resumes every pending callback once and then forgets them.
    fun fireAndClear() {
        // Resuming and clearing share one lock, so concurrent fireAndClear calls never resume a
        // callback twice.
        synchronized(callbacks) {
            for (callback in callbacks) {
                callback.resumeWith(Result.success(Unit))
            }
            callbacks.clear()
        }
    }
}
