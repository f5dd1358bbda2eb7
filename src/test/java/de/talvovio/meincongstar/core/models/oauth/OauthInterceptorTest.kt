/*
 * Builds an OkHttpClient with only an OauthInterceptor over the graph's SystemDataStore and sends
 * GETs to a LocalServer that answers 200 to everything. Without a token, the confirmation code and
 * privacy policy paths go out with no authorization header, while bills is refused before it is
 * sent. With a token and a customer id set, the call carries the token as a Bearer header.
 */
package de.talvovio.meincongstar.core.models.oauth

import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.retrofit.NotAuthenticatedException
import de.talvovio.meincongstar.testing.LocalServer
import de.talvovio.meincongstar.testing.LocalServer.Reply
import de.talvovio.meincongstar.testing.setUpAppGraph
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Without an access token only the public paths go out; with one, every call carries it.
 */
@RunWith(RobolectricTestRunner::class)
class OauthInterceptorTest {

    private val backend = LocalServer { Reply(200, "{}") }
    private lateinit var dataStore: SystemDataStore
    private lateinit var client: OkHttpClient

    @Before
    fun setUp() {
        setUpAppGraph(backend.url)
        dataStore = inject()
        client = OkHttpClient.Builder().addInterceptor(OauthInterceptor(dataStore)).build()
    }

    @After
    fun tearDown() = backend.close()

    /**
     * Returns only the status code; use closes the response.
     */
    private fun get(path: String) = client.newCall(Request.Builder().url(backend.url + path).build()).execute().use { it.code }

    @Test
    fun withoutTokenOnlyPublicPathsGoOut() {
        assertEquals(200, get("requestconfirmationcode"))
        assertEquals(200, get("privacy-policy"))
        assertNull(backend.requests.last().headers["authorization"])

        val refused = runCatching { get("bills") }.exceptionOrNull()
        assertTrue(refused.toString(), refused is NotAuthenticatedException)
        // Only two recorded requests means the refused bills call never reached the server.
        assertEquals(2, backend.requests.size)
    }

    @Test
    fun tokenGoesWithEveryCall() {
        dataStore.setAccessToken("token-1")
        dataStore.customerIdState.value = "42"

        assertEquals(200, get("bills"))

        assertEquals("Bearer token-1", backend.requests.single().headers["authorization"])
    }
}
