/*
 * Bridges a callback-style ServiceCall to a suspended continuation. A failure resumes it with the
 * throwable, and a response resumes it with the whole ServiceResponse.
 */
package obfuscated

import kotlin.Result

class ContinuationCallback(continuation: kotlinx.coroutines.c<Any>) : ResponseCallback<Any> {

    val continuation: PendingContinuation<Any> = continuation

    override fun onFailure(call: ServiceCall<Any>, t: Throwable) {
        continuation.resumeWith(Result.failure(t))
    }

    override fun onResponse(call: ServiceCall<Any>, response: ServiceResponse<Any>) {
        continuation.resumeWith(Result.success(response))
    }
}
