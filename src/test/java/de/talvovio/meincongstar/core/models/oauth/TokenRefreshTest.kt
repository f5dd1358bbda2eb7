/*
 * Calls getCustomer through ProtectedApiService against a LocalServer whose reply depends on the
 * path. Customer 42 gets a 401 carrying a Bearer invalid_token challenge, and the refresh that
 * follows is refused with invalid_grant. The test then expects both tokens cleared, the customer
 * id set to "-1", one logout request, and ShowLogin without clearing the stack. Customer 43 gets a
 * 401 with no challenge header, which must fail with NotAuthenticatedException and send no
 * refresh.
 */
package de.talvovio.meincongstar.core.models.oauth

import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.retrofit.NotAuthenticatedException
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
 * A refresh the backend refuses as invalid_token logs out, and a refusal without a challenge fails
 * the call without a refresh (the refresh that succeeds and repeats the call is tested from the
 * app's start, in features/login/SessionTest).
 */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {

    private val backend = LocalServer { request ->
        when {
            // Every refresh is refused with error_description invalid_token, the refusal that the
            // first test expects to end in a logout.
            request.path == "/refresh" -> Reply(400, """{"error":"invalid_grant","error_description":"invalid_token"}""")
            request.path == "/logout" -> Reply(204)
            // The same 401 as the default reply but without WWW-Authenticate, so there is no
            // challenge to answer with a refresh.
            request.path == "/customers/43" -> Reply(401, """{"errorCode":"401","errorText":"Nicht angemeldet."}""")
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
        // A customer id and an access token let the interceptor send the call, as
        // OauthInterceptorTest shows, so the server's 401 is what the client reacts to.
        dataStore.customerIdState.value = "42"
        dataStore.setAccessToken("old-access")
        dataStore.setRefreshToken("old-refresh")
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun refusedRefreshLogsOut() {
        val outcome = runOffMain { inject<ProtectedApiService>().getCustomer("42", null) }

        assertTrue(outcome.isFailure)
        // The refused call fails as soon as the logout cancels it; the logout itself goes on.
        val authRepository = inject<AuthRepository>()
        awaitCondition { authRepository.authState.value != AuthNavigationEvent.None }
        assertNull(dataStore.getAccessToken())
        assertNull(dataStore.refreshTokenState.value)
        // After the logout the stored customer id reads "-1".
        assertEquals("-1", dataStore.customerId)
        assertEquals(AuthNavigationEvent.ShowLogin(clearStack = false), authRepository.authState.value)
        assertEquals(1, backend.requests.count { it.path == "/logout" })
    }

    @Test
    fun aRefusalWithoutChallengeFailsTheCallWithoutARefresh() {
        val outcome = runOffMain { inject<ProtectedApiService>().getCustomer("43", null) }

        assertTrue(outcome.exceptionOrNull() is NotAuthenticatedException)
        assertEquals(0, backend.requests.count { it.path == "/refresh" })
    }
}
