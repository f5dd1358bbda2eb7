package retrofit2.adapter.rxjava

import android.app.Application
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.GET
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The older app's call adapter: a failed call arrives as a result that carries the error, and
 * identical GETs that overlap go out once and both get the answer.
 */
@RunWith(RobolectricTestRunner::class)
class ResultCallAdapterTest {

    interface LoadApi {
        @GET("v12/load")
        fun load(): Observable<Result<String>>
    }

    /** Reads answers as text, as the app's converter reads them as objects. */
    private object TextConverter : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit) =
            if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
    }

    private val requests = AtomicInteger()

    /** Answers every request with "geladen" after 300 ms. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.incrementAndGet()
            Thread.sleep(300)
            val body = "geladen".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        executor = java.util.concurrent.Executors.newCachedThreadPool()
        start()
    }

    @After
    fun tearDown() = server.stop(0)

    /** Calls the server by its address, not "localhost": calls to the mock host are never shared. */
    private fun api(): LoadApi {
        val client = OkHttpClient()
        return Retrofit.Builder()
            .baseUrl("http://127.0.0.1:${server.address.port}/")
            .client(client)
            .addConverterFactory(TextConverter)
            .addCallAdapterFactory(ResultCallAdapterFactory(client, RuntimeEnvironment.getApplication() as Application))
            .build()
            .create(LoadApi::class.java)
    }

    @Test
    fun aFailedCallArrivesAsAResultWithItsError() {
        val api = api()
        server.stop(0)

        val result = api.load().toBlocking().first()

        assertTrue(result.isError)
        assertNotNull(result.error())
    }

    @Test
    fun callsOneAfterAnotherShareTheirIoThread() {
        val api = api()
        val ioThreads = { Thread.getAllStackTraces().keys.count { it.isAlive && it.name.startsWith("RxIoScheduler-") } }
        api.load().toBlocking().first()
        Thread.sleep(100)
        val before = ioThreads()

        repeat(5) { api.load().toBlocking().first(); Thread.sleep(100) }

        // One thread more at most, for other work of the suite that runs meanwhile.
        assertTrue(ioThreads() - before <= 1)
    }

    @Test
    fun overlappingIdenticalGetsGoOutOnce() {
        val api = api()

        val answers = Observable.merge(
            api.load().subscribeOn(Schedulers.io()),
            api.load().delaySubscription(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
        ).map { it.response()!!.body() }.toList().toBlocking().first()

        assertEquals(listOf("geladen", "geladen"), answers)
        assertEquals(1, requests.get())
    }
}
