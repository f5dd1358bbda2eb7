package obfuscated

import de.talvovio.meincongstar.testing.LocalServer
import de.talvovio.meincongstar.testing.LocalServer.Reply
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Answers of the cacheable paths are stamped fresh as of now and kept without end unless they
 * carry their own max-age; other answers pass unchanged.
 */
@RunWith(RobolectricTestRunner::class)
class CacheControlInterceptorTest {

    private val backend = LocalServer { request ->
        val headers = mapOf("Pragma" to "no-cache", "Expires" to "0")
        if (request.path.endsWith("/bills")) Reply(200, "[]", headers + ("Cache-Control" to "max-age=300"))
        else Reply(200, "{}", headers)
    }

    private val client = OkHttpClient.Builder()
        .addNetworkInterceptor(CacheControlInterceptor(Clock.fixed(Instant.parse("2024-05-01T10:00:00Z"), ZoneOffset.UTC)))
        .build()

    @After
    fun tearDown() = backend.close()

    /**
     * The response is closed at once, since only its headers are read.
     */
    private fun get(path: String): Response = client.newCall(Request.Builder().url(backend.url + path).build()).execute().also { it.close() }

    @Test
    fun cacheablePathWithoutMaxAgeIsKeptWithoutEnd() {
        val response = get("customers/42")

        // Both dates come from the fixed clock, not from the server.
        assertEquals("Wed, 1 May 2024 10:00:00 GMT", response.header("Date"))
        assertEquals("Wed, 1 May 2024 10:00:00 GMT", response.header("Last-Modified"))
        // Int.MAX_VALUE seconds stands for a lifetime without end.
        assertEquals("max-age=${Int.MAX_VALUE}", response.header("Cache-Control"))
        assertNull(response.header("Pragma"))
        assertNull(response.header("Expires"))
    }

    @Test
    fun ownMaxAgeStays() {
        assertEquals("max-age=300", get("customers/42/bills").header("Cache-Control"))
    }

    @Test
    fun otherPathsPassUnchanged() {
        // iban/validate is outside the cacheable paths, so the server's headers arrive as sent.
        val response = get("iban/validate")

        assertNull(response.header("Last-Modified"))
        assertEquals("no-cache", response.header("Pragma"))
        assertNull(response.header("Cache-Control"))
    }
}
