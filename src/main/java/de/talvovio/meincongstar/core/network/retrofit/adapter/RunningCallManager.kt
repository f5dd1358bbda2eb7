/*
 * Keeps one RunningCall per RequestKey so that concurrent equal requests share a single execution.
 * For a new key, enqueue creates a running call and schedules it on the OkHttp dispatcher's
 * executor; otherwise it attaches the observer to the existing one. executeCall runs the call, and
 * completeCall removes it from the map and resumes its observers with the result. A
 * ReauthenticationRequiredException instead starts a coroutine that asks AuthRepository for
 * reauthentication and retries with a clone. The map is changed under its own monitor, which
 * CoalescingCall.cancel also uses.
 */
package de.talvovio.meincongstar.core.network.retrofit.adapter

import android.content.Context
import de.talvovio.meincongstar.core.models.oauth.AuthNavigationEvent
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.models.oauth.ReauthenticationFailedException
import de.talvovio.meincongstar.core.models.oauth.ReauthenticationRequiredException
import de.talvovio.penny.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import de.talvovio.injection.Injector
import de.talvovio.injection.inject
import retrofit2.Call
import obfuscated.CallResult
import okhttp3.OkHttpClient
import obfuscated.RequestKey
import com.google.android.gms.security.ProviderInstaller
import obfuscated.RunningCall
import obfuscated.RunningCallObserver
import obfuscated.TlsSocketFactory
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.withLock

class RunningCallManager private constructor() {

    /**
     * Public so that CoalescingCall.cancel can detach observers. Callers that change it
     * synchronize on this map.
     */
    val runningCalls = ConcurrentHashMap<RequestKey, RunningCall<*>>()

    /**
     * Set once provider install and socket factory setup succeed. If they fail, runCatching
     * swallows the error and the next enqueue tries again.
     */
    private val sslConfigured = AtomicBoolean(false)

    /**
     * Runs on a dispatcher thread. A null response is turned into a NullPointerException and
     * delivered to observers as a failure.
     */
    private fun <T> executeCall(newRunningCall: RunningCall<T>) {
        try {
            val response = newRunningCall.call.execute() ?: throw NullPointerException("response == null")
            completeCall(newRunningCall, CallResult(response, null))
        } catch (_: ReauthenticationRequiredException) {
            // The job reference is checked and set under the map lock, so a running call launches
            // at most one reauthentication job.
            synchronized(runningCalls) {
                if (newRunningCall.job.get() == null) {
                    GlobalScope.launch {
                        withContext(Dispatchers.IO) {
                            doReauthenticate(newRunningCall)
                        }
                    }.also {
                        newRunningCall.job.set(it)
                    }
                }
            }
        } catch (e: Exception) {
            completeCall(newRunningCall, CallResult(null, e))
        }
    }

    /**
     * Publishes a StartReauthentication event and waits for the first auth event; false fails the
     * call with ReauthenticationFailedException. On success, the call is cloned, because an
     * executed Retrofit call cannot run again, and the clone is executed on this coroutine.
     */
    private suspend fun <T> doReauthenticate(runningCall: RunningCall<T>) {
        try {
            val component: AuthRepository = Injector.lock.withLock {
                inject<AuthRepository>()
            }

            component.authState.value = AuthNavigationEvent.StartReauthentication(R.string.reauthenticate_info_text)
            val result = component.authEvents.first()
            if (!result) {
                throw ReauthenticationFailedException()
            }
            runningCall.call = runningCall.call.clone()
            val response = runningCall.call.execute() ?: throw NullPointerException("response == null")
            completeCall(runningCall, CallResult(response, null))
        } catch (e: Exception) {
            completeCall(runningCall, CallResult(null, e))
        }
    }

    /**
     * Cancels every observer of every running call, releases each running call and empties the
     * map, all under the lock.
     */
    fun cancelAll(e: CancellationException) {
        synchronized(runningCalls) {
            for (runningCall in runningCalls.values) {
                for (observer in runningCall.observers) {
                    observer.cancel(e)
                }
                runningCall.release()
            }
            runningCalls.clear()
        }
    }

    /**
     * The identity check drops completions for calls that are no longer current. If cancel or
     * cancelAll removed the key, or it now maps to a newer running call, no observer is resumed.
     * Observers are resumed outside the lock.
     */
    fun <T> completeCall(runningCall: RunningCall<T>, result: CallResult<T>) {
        val requestKey = runningCall.requestKey
        synchronized(runningCalls) {
            if (runningCalls[requestKey] !== runningCall) return
            runningCalls.remove(requestKey)
        }

        runningCall.observers.forEach { observer ->
            @Suppress("UNCHECKED_CAST")
            (observer as RunningCallObserver<T>).resume(result)
        }
    }

    /**
     * Adds the observer to the running call for the key, creating and scheduling that call only
     * when none exists.
     */
    fun enqueue(
        requestKey: RequestKey,
        call: Call<*>,
        observer: RunningCallObserver<*>,
        context: Context,
        okHttpClient: OkHttpClient
    ) {
        synchronized(runningCalls) {
            if (!sslConfigured.get()) {
                kotlin.runCatching {
                    ProviderInstaller.installIfNeeded(context)
                    HttpsURLConnection.setDefaultSSLSocketFactory(TlsSocketFactory())
                    sslConfigured.set(true)
                }
            }

            val runningCall = runningCalls[requestKey]
            if (runningCall == null) {
                @Suppress("UNCHECKED_CAST")
                val newRunningCall = RunningCall(requestKey, call as Call<Any?>)
                runningCalls[requestKey] = newRunningCall
                newRunningCall.observers.add(observer)
                // The cast requires the client's executor service to be a ThreadPoolExecutor. The
                // call then runs on that executor, not on the caller's thread.
                val networkExecutor = okHttpClient.dispatcher.executorService as ThreadPoolExecutor
                networkExecutor.execute { executeCall(newRunningCall) }
            } else {
                runningCall.observers.add(observer)
            }
        }
    }

    companion object {
        /**
         * Created lazily on first use and shared by all CoalescingCall instances.
         */
        val instance by lazy { RunningCallManager() }
    }

}
