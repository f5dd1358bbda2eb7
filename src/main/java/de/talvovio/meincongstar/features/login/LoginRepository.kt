/*
 * Runs password, token and TAN logins against the public API on the IO dispatcher, and passes
 * every response through one shared handler. On success the handler stores the customer id and
 * tokens, clears the MFA token and lastError, then resets the Resettable instances registered in
 * the application injector scope. On failure it maps the HTTP status and OAuth error body to an
 * OauthError or an MFA error, writes that error's message to lastError and throws it. The MFA
 * token taken from a 401 response is kept between calls, so loginWithTAN relies on an earlier
 * login having returned an MFA challenge.
 */
package de.talvovio.meincongstar.features.login

import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.login.LoginResponse
import de.talvovio.meincongstar.core.network.mars.oauth.MFARequiredError
import de.talvovio.meincongstar.core.network.mars.oauth.MFATargetRequiredError
import de.talvovio.meincongstar.core.network.mars.oauth.OauthError
import de.talvovio.meincongstar.core.network.mars.oauth.OauthErrorResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.concurrent.withLock
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import de.talvovio.injection.Injector
import javax.inject.Inject
import javax.inject.Singleton
import obfuscated.Config
import obfuscated.FeatureToggle
import obfuscated.PublicServices
import obfuscated.Repository
import obfuscated.Resettable
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response

@Repository
@Singleton
class LoginRepository @Inject constructor(
    private val publicServices: PublicServices,
    private val authRepository: AuthRepository,
    private val errorConverter: Converter<ResponseBody, OauthErrorResponse>,
    private val featureToggle: FeatureToggle,
    private val config: Config,
) {
    /**
     * Holds the token from the last 401 error body that carried one. loginWithTAN reads it; it is
     * cleared on success and on mfa_invalid_request.
     */
    private val mfaToken = MutableStateFlow<String?>(null)

    /**
     * The error code of the last failed login, null after a successful one.
     */
    val lastError = MutableStateFlow<String?>(null)

    /**
     * All three login calls use this handler. It returns normally only for a successful response
     * and otherwise throws the mapped error.
     */
    private fun Response<LoginResponse>.handleResult() {
        if (isSuccessful) {
            // If a successful response has no body, no tokens are stored, but lastError is still
            // cleared and the resets still run.
            body()?.run {
                authRepository.setCustomerId(customerId)
                authRepository.dataStore.setRefreshToken(refreshToken)
                authRepository.dataStore.setAccessToken(accessToken)
                mfaToken.value = null
            }
            lastError.value = null

            // Reset every registered Resettable instance after a successful login
            val container = Injector.applicationScope
            // The provider map is read while holding the injector's lock. The reset calls run on
            // the collected list only after the lock is released.
            val lock = Injector.lock
            val resettables = lock.withLock {
                container.providers.values
                    .filter { entry ->
                        val type = entry.type
                        // A provider qualifies only if its declared type is a Class implementing
                        // Resettable. Entries whose get() returns null are skipped.
                        type is Class<*> && Resettable::class.java.isAssignableFrom(type)
                    }
                    .mapNotNull { entry -> entry.get() as Resettable? }
            }
            resettables.forEach { it.reset() }
        } else {
            // The when yields the exception, and also stores its message in lastError before it is
            // thrown. For example, a 503 yields OauthError("brute_force_protection"), and
            // lastError becomes that error's message.
            throw when (code()) {
                400 -> {
                    try {
                        // In this branch, only an IOException from reading or converting the body
                        // maps to unexpected.
                        val resp = errorConverter.convert(errorBody()!!)!!
                        when (resp.error) {
                            "invalid_grant" -> {
                                OauthError("invalid_grant", resp.errorDescription)
                            }

                            "mfa_invalid_request" -> {
                                // The stored MFA token is dropped, so a following loginWithTAN
                                // sends the placeholder instead.
                                mfaToken.value = null
                                OauthError("mfa_invalid_request")
                            }

                            "no_active_contract" -> {
                                OauthError("no_active_contract")
                            }

                            "wrong_credentials" -> {
                                OauthError("wrong_credentials")
                            }

                            else -> {
                                AppLogger.warn("Login error: ${resp.errorDescription}")
                                OauthError("unexpected")
                            }
                        }
                    } catch (ex: IOException) {
                        AppLogger.error(ex, "Login error")
                        OauthError("unexpected")
                    }
                }

                401 -> {
                    try {
                        // Unlike the 400 branch, any Throwable raised here maps to unexpected.
                        val resp = errorConverter.convert(errorBody()!!)
                        // The MFA token is stored before the error is chosen, so it is kept even
                        // when this branch ends as unexpected.
                        resp?.mfaToken?.let { mfaToken.value = it }
                        AppLogger.warn("loginResponse: ${resp?.error}: $resp")
                        when (resp?.error) {
                            "mfa_required" -> {
                                MFARequiredError(resp!!.errorDescription)
                            }

                            "mfa_target_required" -> {
                                // An MFATargetRequiredError is built only when there is at least
                                // one target; an empty list maps to unexpected.
                                if (resp!!.targets.isNotEmpty()) {
                                    MFATargetRequiredError(
                                        resp.errorDescription,
                                        resp.targets,
                                    )
                                } else {
                                    AppLogger.warn("Login error mfa_target_required options expected but none given.")
                                    OauthError("unexpected")
                                }
                            }

                            "mfa_already_requested" -> {
                                OauthError("mfa_already_requested", resp!!.errorDescription)
                            }

                            else -> {
                                AppLogger.warn("Login error code 401 unexpected response")
                                OauthError("unexpected")
                            }
                        }
                    } catch (t: Throwable) {
                        AppLogger.error(t, "Unexpected Error")
                        OauthError("unexpected")
                    }
                }

                // Statuses 402 to 499 are logged with their code and become unexpected. Any other
                // unmatched status, such as 502, becomes unexpected without a log.
                500 -> OauthError("aax_or_mars")
                503 -> OauthError("brute_force_protection")
                in 402..499 -> {
                    AppLogger.warn("Login error: code ${code()}")
                    OauthError("unexpected")
                }

                else -> OauthError("unexpected")
            }.also { lastError.value = it.message }
        }
    }

    suspend fun login(username: String, password: String, msisdnHash: String? = null) {
        withContext(AppDispatchers.io) {
            // permanent is true only when the config enables permanent login and the toggle is
            // currently active. In every other case it is null; for example, config enabled with
            // the toggle off gives null.
            val permanent = if (config.permanentLoginEnabled) {
                if (featureToggle.isActive().value) true else null
            } else {
                null
            }

            publicServices.api.login(
                grantType = "password",
                username = username,
                password = password,
                device = msisdnHash,
                clientId = "app permanent",
                permanent = permanent,
            ).handleResult()
        }
    }

    suspend fun loginWithToken(
        username: String,
        password: String,
        token: String,
    ) {
        withContext(AppDispatchers.io) {
            // Uses the same result handling as login. The token here comes from the caller, not
            // from the stored MFA token.
            publicServices.api.loginWithToken(
                username,
                password,
                token,
            ).handleResult()
        }
    }

    suspend fun loginWithTAN(
        username: String,
        password: String,
        tan: String,
    ) {
        withContext(AppDispatchers.io) {
            // If no MFA token was captured, a fixed placeholder string is sent instead of failing
            // locally.
            val token = this@LoginRepository.mfaToken.value ?: "MISSING TOKEN"
            publicServices.api.loginWithTan(
                username,
                password,
                token,
                tan,
            ).handleResult()
        }
    }
}
