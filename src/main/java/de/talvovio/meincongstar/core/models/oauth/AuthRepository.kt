/*
 * Keeps the OAuth session, with the access token, refresh token and customer data stored in
 * SystemDataStore. Whether the user is signed in is derived only from the stored access token, so
 * any write to that token by doRefresh or logoutUser changes isAuthenticatedFlow at once.
 * doRefresh fetches new tokens under a lock; a 400 reply whose body says invalid_token goes
 * through handleErrorBody, which logs the user out and posts ShowLogin on authState. logoutUser
 * clears local state before calling the API, then resets the customer id and emits false on
 * authEvents.
 */
package de.talvovio.meincongstar.core.models.oauth

import android.text.TextUtils
import com.google.gson.JsonParser
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.wipe.WipeDataModel
import de.talvovio.meincongstar.core.network.mars.login.LoginResponse
import de.talvovio.meincongstar.core.network.mars.oauth.OauthError
import de.talvovio.meincongstar.core.network.mars.oauth.OauthErrorResponse
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import de.talvovio.meincongstar.core.util.mapState
import java.io.IOException
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.time.Clock as AppClock
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import javax.inject.Singleton as AppScoped
import javax.inject.Inject as AutoInject
import obfuscated.AppDispatchers as BackgroundDispatchers
import okhttp3.ResponseBody as ErrorBody
import retrofit2.Converter as ErrorConverter
import obfuscated.PublicServices
import okhttp3.Response as RawResponse
import obfuscated.Repository
import retrofit2.HttpException

@Repository
@AppScoped
class AuthRepository @AutoInject constructor(
    val dataStore: SystemDataStore,
    private val publicServices: PublicServices,
    private val wipeDataModel: WipeDataModel,
    private val clock: AppClock,
    private val errorConverter: ErrorConverter<ErrorBody, OauthErrorResponse>,
) {
    /**
     * With no replay, an event emitted while nobody collects is lost; DROP_OLDEST with an
     * unbounded extra buffer means tryEmit never fails or suspends.
     */
    val authEvents = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = Int.MAX_VALUE,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Serialises doRefresh, so when several requests fail at once only the first one refreshes;
     * later callers find the new token and return without a network call.
     */
    private val refreshLock = ReentrantLock()

    /**
     * Holds only the latest navigation event; setAuthState and handleErrorBody overwrite it, so a
     * value not yet collected can be replaced.
     */
    val authState = MutableStateFlow<AuthNavigationEvent>(AuthNavigationEvent.None)

    fun setAuthState(event: AuthNavigationEvent) {
        authState.value = event
    }

    /**
     * Only an IOException from the converter is caught and logged; any other exception propagates
     * to doRefresh.
     */
    private suspend fun handleErrorBody(errorBody: ErrorBody) {
        try {
            AppLogger.warn("Auth Token Error: %s", errorBody.toString())
            val errorResponse = errorConverter.convert(errorBody)
            // Only "invalid_token" forces a logout. logoutUser has already run, so the login screen
            // is shown without clearing the stack.
            if (errorResponse?.errorDescription == "invalid_token") {
                logoutUser()
                authState.value = AuthNavigationEvent.ShowLogin(clearStack = false)
            }
        } catch (e: IOException) {
            AppLogger.error(e, "Auth Token Error, couldn't deserialize body")
        }
    }

    fun isAuthenticated() =
        isAuthenticatedFlow().value

    /**
     * True only for a non-null, non-empty token; an empty string counts as signed out.
     */
    fun isAuthenticatedFlow() = dataStore.accessTokenState
        .mapState { !it.isNullOrEmpty() }

    /**
     * The tokens are read before they are cleared so the logout call can still send them.
     */
    suspend fun logoutUser() {
        val accessToken = dataStore.getAccessToken()
        val refreshToken = dataStore.refreshTokenState.value
        dataStore.refreshTokenState.value = null
        dataStore.accessTokenState.value = null
        // The login name is kept for the next login unless keeping the login data was turned off.
        if (dataStore.loadSaveLoginData() == false) dataStore.storeLoginData(null)
        wipeDataModel.clearData()
        // A failing API logout is only logged; the finally block resets the customer id to "-1"
        // and emits false in every case.
        withContext(AppDispatchers.io) {
                try {
                    publicServices.api.logout(
                        accessToken = accessToken,
                        refreshToken = refreshToken
                    )
                    AppLogger.info("logout successful")
                } catch (e: Exception) {
                    AppLogger.warn(e, "error during logout")
                } finally {
                    setCustomerId("-1")
                    authEvents.tryEmit(false)
                }
        }
    }

    /**
     * Returns true when a usable token exists afterwards and false when no refresh token is
     * stored; throws HttpException when the refresh call fails.
     */
    suspend fun doRefresh(oldResponse: RawResponse?) = withContext(AppDispatchers.io) {
        refreshLock.withLock {
            val currentToken = dataStore.getAccessToken()
            val requestToken: String? = oldResponse?.request?.headers?.get("Authorization")
            // Example: the failed request sent "Bearer abc" while the store holds "xyz", and the
            // header lacks CUSTOMER_ID_MISSING, so another caller already refreshed and true
            // returns at once. If the store still holds "abc", or oldResponse is null, a refresh
            // follows.
            if (oldResponse != null && currentToken != null) {
                // Only refresh the token if the current token hasn't been refreshed already.
                if (requestToken == null || !requestToken.contains(currentToken)) {
                    // Or if there's no customer ID set
                    if (requestToken == null || !requestToken.contains("CUSTOMER_ID_MISSING")) {
                        return@withContext true
                    }
                }
            }
            val refreshToken = dataStore.refreshTokenState.value
            if (refreshToken.isNullOrEmpty()) {
                // refresh token not yet present
                return@withContext false
            }
            // The user agent of the failed request is reused, so the refresh call carries the same
            // one.
            val userAgent = oldResponse?.request?.headers?.get("User-Agent")
                ?: HttpHeaderUtil.buildUserAgent()
            val result = runBlocking {
                // blocks while holding the refresh lock
                publicServices.api.refreshToken(
                    "refresh_token",
                    refreshToken, "app permanent",
                    userAgent
                )
            }
            val raw = result.raw()
            // Only a 400 reply has its body inspected; every unsuccessful reply ends in the
            // HttpException below.
            if (!raw.isSuccessful) {
                if (raw.code == 400) {
                    if (result.errorBody() == null) {
                        AppLogger.warn("Auth Token Error: %s (errorBody is null)", raw.toString())
                    } else {
                        runBlocking {
                            handleErrorBody(result.errorBody()!!)
                        }
                    }
                }
                throw HttpException(result)
            }
            // A successful reply is expected to carry a body; a null body fails on the access
            // below.
            val loginResponse: LoginResponse? = result.body()
            AppLogger.debug("Set Access Token")
            val accessToken = loginResponse!!.accessToken
            AppLogger.debug("Set Refresh Token")
            // The refresh token is stored before the access token, so observers of
            // accessTokenState already find the matching refresh token.
            dataStore.refreshTokenState.value = loginResponse.refreshToken
            dataStore.accessTokenState.value = accessToken
            return@withContext true
        }
    }

    /**
     * Returns normally when the password is accepted; a non-400 reply throws HttpException, and a
     * 400 reply throws OauthError with either "invalid_token" or "wrong_credentials".
     */
    suspend fun revalidate(password: String) = withContext(BackgroundDispatchers.io) {
        val result = publicServices.api.revalidate(dataStore.getAccessToken(), password)
        val raw = result.raw()
        if (raw.isSuccessful) {
            return@withContext
        }
        if (raw.code != 400) {
            throw HttpException(result)
        }
        // Check if the 400 error is "invalid token", otherwise assume
        // wrong username / password
        val rootElement = JsonParser().parse(result.errorBody()!!.charStream())
        if (!rootElement.isJsonObject) {
            throw IllegalStateException("Not a JSON Object: $rootElement")
        }
        val jsonObject = rootElement.asJsonObject
        if ("invalid_token" == jsonObject["error_description"].asString) {
            throw OauthError("invalid_token")
        } else {
            throw OauthError("wrong_credentials")
        }
    }

    fun setCustomerId(customerId: String) {
        dataStore.customerIdState.value = customerId
    }

    /**
     * signedInUserName is always updated; when the stored user name is empty or differs, the name
     * flow is set ("" for null) and the contract and account ids are cleared so they are not kept
     * for another user.
     */
    fun setUserName(userName: String?) {
        dataStore.signedInUserName.value = userName
        if (TextUtils.isEmpty(dataStore.getUserName()) || dataStore.getUserName() != userName) {
         dataStore.userNameFlow.value = userName ?: ""
            dataStore.contractIdState.value = null
            dataStore.accountIdState.value = null
        }
    }

    /**
     * Logs the user out when somebody is logged in; a logged-out app stays as it is.
     */
    suspend fun logoutIfRequired() {
        if (isAuthenticated()) {
            logoutUser()
        }
    }

    /**
     * A persistent session never expires; otherwise it expires once more than 20 minutes have
     * passed since the last refresh, and no recorded refresh counts as not expired.
     */
    fun isSessionExpired(): Boolean {
        val sessionPersistent = dataStore.sessionPersistent.value
        if (sessionPersistent) {
            return false
        }
        val lastRefreshMillis = dataStore.lastRefreshTime.value
        val lastRefresh = lastRefreshMillis?.let { LocalDateTime.ofInstant(
            Instant.ofEpochMilli(
                it
            ), ZoneId.systemDefault()) }

        // Example: last refresh 10:00, clock 10:21 gives true; at exactly 10:20 isAfter is false,
        // so the session is still valid.
        return lastRefresh?.let { LocalDateTime.now(clock).isAfter(it.plusSeconds(20 * 60)) } ?: false
    }

    companion object
}
