/*
 * Requests and checks one-time confirmation codes against either the public or the protected API,
 * chosen by the OtpConfig subtype, and keeps resend countdowns per key. A successful request
 * stores an end timestamp under the config's identifierOf and restarts one shared background loop.
 * That loop ticks every second, drops expired entries and updates currentTime. CountdownFlow
 * instances from getCountdownFlowFor collect currentTime and call remainingSeconds for their own
 * key on each tick. Failed HTTP responses from both calls pass through throwMappedError, which
 * turns them into typed exceptions.
 */
package de.talvovio.meincongstar.features.otp

import android.content.res.Resources
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.core.network.mars.otp.OtpRequest
import de.talvovio.meincongstar.core.network.mars.resetpassword.BruteForceProtectionError
import de.talvovio.meincongstar.core.ui.validation.InputValidationError
import de.talvovio.penny.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response as ApiResponse
import obfuscated.AppDispatchers
import java.time.Clock
import okhttp3.ResponseBody as ErrorBodyKey
import retrofit2.Converter as ErrorConverter
import javax.inject.Inject as InjectConstructor
import obfuscated.ProtectedApiService
import obfuscated.PublicServices as PublicApiService
import obfuscated.Repository
import javax.inject.Singleton as SingleInstance
import retrofit2.HttpException

@Repository
@SingleInstance
class OtpRepository @InjectConstructor constructor(
    private val errorConverter: ErrorConverter<ErrorBodyKey, StandardErrorResponse>,
    private val publicServices: PublicApiService,
    private val protectedServices: ProtectedApiService,
    private val clock: Clock,
    private val resources: Resources,
) {

    private var countdownJob: Job? = null

    /**
     * Maps each countdown key to the millis stored when its code was requested. An entry is
     * removed once remainingSeconds returns null for it. The map is replaced as a whole under a
     * lock on this repository and is never changed in place.
     */
    var countdownEnds: Map<String, Long> = emptyMap()

    /**
     * Holds the current epoch millis.
     * We need it for the [CountdownFlow] because there is no additional value
     * in the flow and the collect must be triggered
     */
    private val currentTime = MutableStateFlow(0L)

    /**
     * Adds a fixed 60 second window to endsAt, subtracts the clock's current millis and truncates
     * to whole seconds; less than one second left counts as finished. Example: endsAt = now + 990
     * gives 60990 ms, so 60; endsAt = now - 59500 gives 500 ms, so null.
     */
    fun remainingSeconds(endsAt: Long?): Int? {
        return if (endsAt == null) {
            null
        } else {
            val countdown = 60_000L
            val now = clock.millis()
            if ((endsAt + (countdown - now)) < 1000L) {
                null
            } else {
                ((endsAt + (countdown - now)) / 1000).toInt()
            }
        }
    }

    /**
     * Each call returns a new cold flow, but all of them share currentTime, so one tick refreshes
     * the collectors of every key.
     */
    fun getCountdownFlowFor(countdownKey: String): Flow<Int?> {
        return CountdownFlow(
            upstream = currentTime,
            repository = this,
            countdownKey = countdownKey,
        )
    }

    /**
     * On a non-success response this throws through throwMappedError, so no countdown is started
     * or changed.
     */
    suspend fun requestConfirmationCode(config: OtpConfig) {
        val response = withContext(AppDispatchers.io) {
            when (config) {
                is OtpConfig.PublicService -> {
                    publicServices.api.requestOneTimeAuthorization(
                        request = OtpRequest(
                            type = config.requestType,
                            msisdn = config.msisdn,
                            customerNumber = config.customerNumber,
                        )
                    )
                }

                is OtpConfig.ProtectedServiceWithSMS -> {
                    protectedServices.createOneTimeAuthorization(
                        customerId = config.customerId,
                        oneTimeAuthorization = OtpRequest(
                            type = config.requestType,
                            msisdn = config.msisdn,
                        )
                    )
                }

                is OtpConfig.ProtectedServiceWithEmail -> {
                    protectedServices.createOneTimeAuthorization(
                        customerId = config.customerId,
                        oneTimeAuthorization = OtpRequest(
                            type = config.requestType,
                            email = config.email,
                        )
                    )
                }
            }
        }

        if (!response.isSuccessful()) {
            response.throwMappedError()
        }

        val countdownKey = config.identifierOf
        val key = countdownKey

        // stop any running countdown
        countdownJob?.cancel()
        synchronized(this@OtpRepository) {
            // With the 990 ms offset, and with clock matching the system time, remainingSeconds
            // reads 60 right away and 59 after the first one-second tick.
            countdownEnds = countdownEnds + (key to System.currentTimeMillis() + 990)
        }

        // Only one loop runs at a time. The new loop counts down every key still in the map, not
        // just the one requested here.
        countdownJob = GlobalScope.launch {
            // The loop ends by itself once every entry has expired and been removed.
            while (countdownEnds.isNotEmpty()) {
                delay(1000)
                synchronized(this@OtpRepository) {
                    countdownEnds = countdownEnds.mapNotNull { (key, endsAt) ->
                        val remainingSeconds = remainingSeconds(endsAt)
                        // This runs for each remaining entry, including one that is being dropped.
                        // Collectors therefore get one more tick, in which an expired key reads
                        // null, before the loop ends.
                        currentTime.value = clock.millis()
                        if (remainingSeconds == null) null else key to endsAt
                    }.toMap()
                }
            }
        }
    }

    /**
     * Passes only if the call succeeds and the body reports valid. A null body or valid false
     * throws InputValidationError with the first code in validationErrorCodes and status 200.
     */
    suspend fun validateConfirmationCode(
        config: OtpConfig,
        confirmationCode: String
    ) {
        val validationResponse = withContext(AppDispatchers.io) {
            when (config) {
                is OtpConfig.PublicService -> {
                    publicServices.api.verifyOneTimeAuthorization(
                        token = confirmationCode,
                        type = config.requestType.name.lowercase(),
                        msisdn = config.msisdn,
                    )
                }

                is OtpConfig.ProtectedServiceWithSMS -> {
                    protectedServices.verifyOneTimeAuthorization(
                        customerId = config.customerId,
                        token = confirmationCode,
                        type = config.requestType.name.lowercase(),
                    )
                }

                is OtpConfig.ProtectedServiceWithEmail -> {
                    protectedServices.verifyOneTimeAuthorization(
                        customerId = config.customerId,
                        token = confirmationCode,
                        type = config.requestType.name.lowercase(),
                    )
                }
            }
        }

        if (!validationResponse.isSuccessful()) {
            validationResponse.throwMappedError()
        }

        val verificationResponse = validationResponse.body()
        if (verificationResponse?.valid != true) {
            throw InputValidationError(
                resources.getString(R.string.validate_otp_invalid),
                validationErrorCodes.first(),
                null,
                200
            )
        }
    }

    companion object {
        val validationErrorCodes = listOf(
            "523",
            "2012",
        )
    }

    /**
     * Maps a failed response to an exception and never returns. A Retry-After header takes
     * priority over the status and gives BruteForceProtectionError, with code "0" when the body
     * has none. A 4xx status with a parsed error code gives InputValidationError carrying the HTTP
     * status. Anything else, including a 4xx without an error code, becomes HttpException.
     */
    private fun ApiResponse<*>.throwMappedError(): Nothing {
        val error = errorBody()?.let { errorConverter.convert(it) }
        val code = error?.errorCode
        // Falls back to a generic localized message when there is no error body or it has no text.
        val message = error?.errorText ?: resources.getString(R.string.error_dialog_message)
        val reason = error?.errorReason

        if (raw().headers["Retry-After"] != null) {
            // Server applied brute force protection
            throw BruteForceProtectionError(message, code ?: "0", reason)
        } else if (raw().code in 400..499 && code != null) {
            // User entered invalid data
            throw InputValidationError(message, code, reason, raw().code)
        } else {
            // Any other error response
            throw HttpException(this)
        }
    }
}
