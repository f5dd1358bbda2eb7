/*
 * Keeps one shared dispatcher over ThreadPools.executor, and createDispatcher builds a new
 * dispatcher over a new executor on each call.
 */
package obfuscated

internal object BackgroundDispatcher {
    val dispatcher = CoroutineDispatcherImpl(ThreadPools.executor)
    fun createDispatcher(): CoroutineDispatcherImpl = CommonFunctions.asDispatcher(ThreadPools.newExecutor())
}
