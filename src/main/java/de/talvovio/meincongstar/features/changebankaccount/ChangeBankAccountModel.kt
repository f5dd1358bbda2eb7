package de.talvovio.meincongstar.features.changebankaccount

import com.google.gson.Gson
import com.google.gson.JsonParseException
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.features.bankaccount.mars.BankAccountValidationRequest
import de.talvovio.meincongstar.features.changebankaccount.mars.ChangeBankAccountRequest
import de.talvovio.meincongstar.shared.network.MarsService
import java.io.IOException
import java.time.Clock
import javax.inject.Inject
import javax.inject.Singleton
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import retrofit2.adapter.rxjava.Result
import rx.Observable

/**
 * Changes the customer's bank account: the backend checks the IBAN (POST v12/checkaccountdata),
 * then takes the account (POST v12/updatebankaccount). It takes some time to carry the change
 * out, so the change counts as pending for [PENDING_HOURS] hours after it was sent; until then the
 * bank account is not offered for another change.
 */
@Singleton
class ChangeBankAccountModel @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore,
    private val clock: Clock
) {

    /**
     * Emits once the backend took the account. A refusal of the check or the change fails with a
     * [MarsError] with the backend's text as message, a failed call with its I/O error.
     */
    fun changeBankAccount(iban: String): Observable<Unit> =
        marsService.validateBankAccount(BankAccountValidationRequest(iban = iban))
            .map { result -> bodyOf(result) }
            .flatMap { account -> marsService.updateBankAccount(ChangeBankAccountRequest(iban, account?.bic)) }
            .map { result ->
                bodyOf(result)
                systemDataStore.preferences.edit()
                    .putLong(PENDING_UNTIL_KEY, clock.millis() + PENDING_HOURS * 3_600_000L)
                    .apply()
            }

    /** Until when the last change is pending; null when none was sent. */
    fun pendingChangeTime(): LocalDateTime? =
        systemDataStore.preferences.getLong(PENDING_UNTIL_KEY, 0L).takeIf { it > 0L }?.let {
            LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.of(clock.zone.id))
        }

    /** Whether a change sent earlier is still pending now. */
    fun isChangePending(): Boolean =
        systemDataStore.preferences.getLong(PENDING_UNTIL_KEY, 0L) > clock.millis()

    private fun <T> bodyOf(result: Result<T>): T? {
        if (result.isError) throw result.error()!!
        val response = result.response()!!
        if (response.isSuccessful) return response.body()
        val error = try {
            response.errorBody()?.charStream()?.use { Gson().fromJson(it, StandardErrorResponse::class.java) }
        } catch (e: JsonParseException) {
            null
        } catch (e: IOException) {
            null
        }
        throw MarsError(error?.errorText, error?.errorCode ?: response.code().toString(), error?.errorReason, response.code())
    }

    companion object {
        const val PENDING_HOURS = 24
        private const val PENDING_UNTIL_KEY = "bank_account_change_pending_until"
    }
}
