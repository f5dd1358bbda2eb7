/*
 * Wraps a Retrofit call so that requests with equal keys share one network execution through the
 * RunningCallManager singleton. Both enqueue and execute register this instance's observer with
 * the manager. The observer stores the shared result in an atomic reference and, on the enqueue
 * path, forwards it to the stored callback, while execute polls that reference every 30 ms on the
 * calling thread. Each instance can be started only once, and clone builds a fresh, unstarted
 * instance from the same inputs.
 */
package de.talvovio.meincongstar.core.network.retrofit

import android.app.Application
import android.content.Context
import de.talvovio.meincongstar.core.network.retrofit.adapter.RunningCallManager
import obfuscated.ConfigProvider
import obfuscated.AppLogger
import retrofit2.Call
import obfuscated.CallResult
import retrofit2.Callback
import retrofit2.Converter
import obfuscated.OkHttpCall
import okhttp3.OkHttpClient
import okhttp3.Request
import obfuscated.RequestKey
import retrofit2.Response
import okhttp3.ResponseBody
import okio.Timeout
import obfuscated.RunningCallObserver
import retrofit2.HttpException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Joins an identical request that is already running instead of starting it again.
 *
 * Requests count as identical when their [RequestKey]s are equal.
 */
class CoalescingCall<T>(
    private val call: Call<T>,
    private val requestKey: RequestKey,
    private val okHttpClient: OkHttpClient,
    private val responseBodyConverter: Converter<ResponseBody, T>,
    private val context: Context,
    private val continuePolling: (response: CallResult<T>?) -> Boolean
) : Call<T> {

    /**
     * Takes an Application as the context and a continuePolling that always returns true, so
     * execute waits until a result arrives or the delegate is canceled.
     */
    constructor(
        call: Call<T>,
        requestKey: RequestKey,
        okHttpClient: OkHttpClient,
        responseBodyConverter: Converter<ResponseBody, T>,
        application: Application
    ) : this(call, requestKey, okHttpClient, responseBodyConverter, application, { true })

    /**
     * Set only by enqueue. On the execute path it stays null, so notifyCallback returns without
     * doing anything.
     */
    private var callback: Callback<T>? = null

    /**
     * Null until the shared call resumes or cancels the observer. The observer overwrites it,
     * while cancel sets it only if it is still null.
     */
    private val response = AtomicReference<CallResult<T>>()

    /**
     * Both enqueue and execute flip this with getAndSet, so a second start of either kind throws
     * IllegalStateException.
     */
    private val executed = AtomicBoolean(false)

    /**
     * Both callbacks store the result before notifying, so notifyCallback reads the value just
     * set.
     */
    private val observer = object : RunningCallObserver<T>() {
        override fun resume(result: CallResult<T>) {
            response.set(result)
            notifyCallback()
        }

        override fun cancel(e: CancellationException) {
            response.set(CallResult(null, e))
            notifyCallback()
        }
    }


    init {
        AppLogger.instance.info("Making ${requestKey.httpMethod} request to ${requestKey.uri}")
    }

    /**
     * With a response, code 401 becomes NotAuthenticatedException, 2xx goes to onResponse and any
     * other code becomes HttpException; for example, a 404 gives onFailure with HttpException.
     * Without a response, the stored error is passed on, and with neither, a plain
     * CancellationException is passed.
     */
    private fun notifyCallback() {
        (callback ?: return).run {
            val result = response.get()
            result?.response()?.run {
                when (raw().code) {
                    401 -> {
                        onFailure(this@CoalescingCall, NotAuthenticatedException(null))
                    }
                    in 200..299 -> {
                        onResponse(this@CoalescingCall, this)
                    }
                    else -> {
                        // This can be an HttpException with any HttpStatusCode.
                        onFailure(this@CoalescingCall, HttpException(this))
                    }
                }
            } ?: if (result?.error() != null) {
                // This can be a network exception or any custom one.
                onFailure(this@CoalescingCall, result.error())
            } else {
                onFailure(this@CoalescingCall, CancellationException())
            }
        }
    }

    /**
     * Requests to localhost reuse the given call. Any other request gets a new OkHttpCall built
     * from a copy of its request, with this instance's client and converter.
     */
    private val delegate: Call<T> = if (call.request().url.host == "localhost") {
        call
    } else {

        call.request()
            .newBuilder()
            .build().let {
                OkHttpCall(okHttpClient, responseBodyConverter, it)
            }
    }

    /**
     * The manager runs the delegate only if no call with an equal key is running; otherwise it
     * only attaches the observer.
     */
    override fun enqueue(callback: Callback<T>) {
        if (executed.getAndSet(true)) throw IllegalStateException("Already executed.")

        this.callback = callback

        RunningCallManager.instance.enqueue(
            requestKey = requestKey,
            observer = observer,
            call = delegate,
            context = context,
            okHttpClient = okHttpClient
        )
    }

    /**
     * Detaches this observer from the shared call. If it was the last observer, the running call
     * is removed from the map and released.
     */
    override fun cancel() {
        RunningCallManager.instance.run {
            synchronized(runningCalls) {
                runningCalls[requestKey]?.run {
                    observers.remove(observer)
                    if (observers.isEmpty()) {
                        runningCalls.remove(requestKey)
                        release()
                    }
                }
            }
        }
        // Ends a waiting execute() without notifying the callback.
        response.compareAndSet(null, CallResult(null, CancellationException()))
    }

    override fun execute(): Response<T> {
        if (executed.getAndSet(true)) throw IllegalStateException("Already executed.")

        with(Thread.currentThread()) {
            val oldName = name
            // When thread supervision is on, the thread name shows the redacted URL while waiting,
            // and the finally block restores the old name.
            if (ConfigProvider.getConfig().threadSupervision) {
                name = "$oldName supervising remote call to ${delegate.request().url.redact()}"
            }
            RunningCallManager.instance.enqueue(requestKey, delegate, observer, context, okHttpClient)
            try {
                // Waits until the shared call has delivered a result.
                while (!delegate.isCanceled && response.get() == null && continuePolling(response.get())) {
                    try {
                        Thread.sleep(30)
                    } catch (_: InterruptedException) {
                    }
                }
                // Clears an interrupt that arrived outside sleep, so the flag is not left set on
                // return.
                Thread.interrupted()
            } finally {
                if (ConfigProvider.getConfig().threadSupervision) {
                    name = oldName
                }
            }
        }

        // A stored response is returned whatever its status code, unlike on the enqueue path. A
        // stored error is rethrown. If polling stopped with nothing stored, for example because
        // the delegate was canceled or continuePolling returned false, CancellationException is
        // thrown.
        return response.get().run {
            when {
                this?.response() != null -> {
                    response()
                }
                this?.error() != null -> {
                    throw error()
                }
                else -> {
                    throw CancellationException()
                }
            }
        }
    }

    override fun isExecuted(): Boolean = executed.get()

    override fun timeout(): Timeout = delegate.timeout()

    override fun isCanceled(): Boolean {
        // Also true when the stored error is a CancellationException, as set by cancel or by the
        // observer's cancel.
        return delegate.isCanceled || response.get()?.error() is CancellationException
    }

    override fun request(): Request {
        return delegate.request()
    }

    /**
     * Passes the original call rather than the delegate, so the copy builds its own delegate and
     * starts with fresh executed and response state.
     */
    override fun clone(): Call<T> {
        return CoalescingCall(
            call = call,
            requestKey = requestKey,
            okHttpClient = okHttpClient,
            responseBodyConverter = responseBodyConverter,
            context = context,
            continuePolling = continuePolling
        )
    }

}
