package de.talvovio.meincongstar.core.models.oauth

import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.testing.LocalServer
import de.talvovio.meincongstar.testing.LocalServer.Reply
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.runOffMain
import de.talvovio.meincongstar.testing.setUpAppGraph
import obfuscated.ProtectedApiService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A 401 whose WWW-Authenticate asks for a refresh makes the app refresh its tokens once and
 * repeat the call with the new token; a refresh the backend refuses as invalid_token logs out.
 */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {

    private var refreshReply = Reply(
        200,
        """{"access_token":"new-access","token_type":"bearer","expires_in":300,"refresh_token":"new-refresh","scope":"app permanent","customerId":"42"}""",
    )

    private val backend = LocalServer { request ->
        when {
            request.path == "/refresh" -> refreshReply
            request.path == "/logout" -> Reply(204)
            request.headers["authorization"] == "Bearer new-access" -> Reply(200, """{"id":"42","firstName":"Erika"}""")
            else -> Reply(
                401,
                """{"errorCode":"401","errorText":"Nicht angemeldet."}""",
                mapOf("WWW-Authenticate" to "Bearer error=\"invalid_token\", error_description=\"refresh\""),
            )
        }
    }

    private lateinit var dataStore: SystemDataStore

    @Before
    fun setUp() {
        setUpAppGraph(backend.url)
        dataStore = inject()
        dataStore.customerIdState.value = "42"
        dataStore.setAccessToken("old-access")
        dataStore.setRefreshToken("old-refresh")
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun refreshesAndRepeatsTheCall() {
        val customer = runOffMain { inject<ProtectedApiService>().getCustomer("42", null) }.getOrThrow()

        assertEquals("Erika", customer.firstName)
        val refresh = backend.requests.single { it.path == "/refresh" }
        assertTrue(refresh.body, refresh.body.contains("grant_type=refresh_token") && refresh.body.contains("refresh_token=old-refresh"))
        assertEquals(listOf("Bearer old-access", "Bearer new-access"), backend.requests.filter { it.path == "/customers/42" }.map { it.headers["authorization"] })
        assertEquals("new-access", dataStore.getAccessToken())
        assertEquals("new-refresh", dataStore.refreshTokenState.value)
    }

    @Test
    fun refusedRefreshLogsOut() {
        refreshReply = Reply(400, """{"error":"invalid_grant","error_description":"invalid_token"}""")

        val outcome = runOffMain { inject<ProtectedApiService>().getCustomer("42", null) }

        assertTrue(outcome.isFailure)
        // The refused call fails as soon as the logout cancels it; the logout itself goes on.
        val authRepository = inject<AuthRepository>()
        awaitCondition { authRepository.authState.value != AuthNavigationEvent.None }
        assertNull(dataStore.getAccessToken())
        assertNull(dataStore.refreshTokenState.value)
        assertEquals("-1", dataStore.customerId)
        assertEquals(AuthNavigationEvent.ShowLogin(clearStack = false), authRepository.authState.value)
        assertEquals(1, backend.requests.count { it.path == "/logout" })
    }
}
