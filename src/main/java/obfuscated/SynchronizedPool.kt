/*
 * Lets several threads share a bounded pool by running every acquire and release under one private
 * lock.
 */
package obfuscated

internal class SynchronizedPool<T : Any> constructor(size: Int) : BoundedPool<T>(size) {
    private val lock = Any()

    override fun release(instance: T): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }

    override fun acquire(): T {
        synchronized(lock) {
            return super.acquire()
        }
    }
}
