package obfuscated

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import retrofit2.Call

/**
 * A remote call in flight with the observers waiting for its result. [job] is the
 * re-authentication that replays the call, if one was started.
 */
class RunningCall<T>(
    val requestKey: RequestKey,
    var call: Call<T>,
) {
    val observers: MutableList<RunningCallObserver<*>> = CopyOnWriteArrayList()

    val job = AtomicReference<Job?>(null)

    /**
     * Gives the call up once nobody waits for it any more: the request and a pending
     * re-authentication are cancelled.
     */
    fun release() {
        call.cancel()
        job.getAndSet(null)?.cancel()
    }
}
