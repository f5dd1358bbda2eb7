package de.talvovio.meincongstar.features.changebankaccount

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.changebankaccount.mars.ChangeBankAccountRequest
import de.talvovio.meincongstar.features.changebankaccount.mars.ChangeBankAccountResponse
import de.talvovio.meincongstar.shared.network.MarsService
import java.time.Clock
import javax.inject.Inject
import javax.inject.Singleton
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import retrofit2.adapter.rxjava.Result
import rx.Observable

/**
 * Sends a new bank account of the customer (POST v12/updatebankaccount). The backend takes some
 * time to carry the change out, so the change counts as pending for [PENDING_HOURS] hours after
 * it was sent; until then the bank account is not offered for another change.
 */
@Singleton
class ChangeBankAccountModel @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore,
    private val clock: Clock
) {

    /** The backend's answer; a successful one marks the change as pending. */
    fun changeBankAccount(iban: String): Observable<Result<ChangeBankAccountResponse>> =
        marsService.updateBankAccount(ChangeBankAccountRequest(iban)).doOnNext { result ->
            if (!result.isError && result.response()?.isSuccessful == true) {
                systemDataStore.preferences.edit()
                    .putLong(PENDING_UNTIL_KEY, clock.millis() + PENDING_HOURS * 3_600_000L)
                    .apply()
            }
        }

    /** Until when the last change is pending; null when none was sent. */
    fun pendingChangeTime(): LocalDateTime? =
        systemDataStore.preferences.getLong(PENDING_UNTIL_KEY, 0L).takeIf { it > 0L }?.let {
            LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.of(clock.zone.id))
        }

    /** Whether a change sent earlier is still pending now. */
    fun isChangePending(): Boolean =
        systemDataStore.preferences.getLong(PENDING_UNTIL_KEY, 0L) > clock.millis()

    companion object {
        const val PENDING_HOURS = 24
        private const val PENDING_UNTIL_KEY = "bank_account_change_pending_until"
    }
}
