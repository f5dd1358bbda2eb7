/*
 * Turns the customer's current contract and the prepaid balance data into LiveData values for a
 * screen. The contract stream starts a balance load each time a different prepaid contract
 * arrives. The balance stream replaces stale or bodiless successful responses with null. The
 * error, balance and last-checked flags all depend only on whether a balance body is present.
 * refresh reloads only when the current contract is prepaid.
 */
package de.talvovio.meincongstar.features.prepaidbalance

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.map
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.prepaidbalance.mars.PrepaidBalanceResponse
import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.network.Resource
import de.talvovio.meincongstar.shared.util.Clock
import de.talvovio.meincongstar.shared.util.RXLiveData
import de.talvovio.meincongstar.shared.util.toLiveData
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class PrepaidBalanceViewModel @ViewModelInject constructor(
    private val customerModel: CustomerModel,
    private val prepaidBalanceModel: PrepaidBalanceModel,
    private val clock: Clock
) : ViewModel() {

    /**
     * Holds the last contract seen, so emitting an equal contract again does not start a second
     * load.
     */
    private var currentContract: Contract? = null

    // ---------------------------------------------------------------------------------------------
    // Fetch prepaid balance
    // ---------------------------------------------------------------------------------------------

    private val contractSource: RXLiveData<Contract?> = customerModel.getContractObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturn { throwable ->
            Timber.e(throwable, "Failed to load contract.")
            // Emitting null makes showContent false; onErrorReturn also ends the stream, so no
            // later contracts are observed.
            null
        }
        .doOnNext { contract ->
            if (contract != currentContract) {
                currentContract = contract
                // Only prepaid contracts have a prepaid balance to load.
                if (contract?.type == ContractType.PRE_PAID) {
                    prepaidBalanceModel.loader.load()
                }
            }
        }
        .toLiveData(true)

    /**
     * This is also false when the contract stream failed and emitted null.
     */
    val showContent: LiveData<Boolean> = contractSource.map { it?.type == ContractType.PRE_PAID }

    private val prepaidBalanceSource: RXLiveData<Resource<PrepaidBalanceResponse>?> =
        prepaidBalanceModel
            .getData()
            .map { response ->
                response.error?.let {
                    Timber.w(it, "Error retrieving prepaidBalance data")
                }
                // Replacing stale data with null makes prepaidBalance null, so showError turns
                // true instead of showing an old balance.
                if (isOutdated(response)) null else response
            }
            .onErrorReturn { throwable ->
                Timber.e(throwable, "Error retrieving prepaidBalance data")
                null
            }
            .distinctUntilChanged()
            .toLiveData(true)

    /**
     * A successful result is outdated when it has no response object or was received more than
     * twelve hours before the clock's current time. Unsuccessful results never count as outdated
     * and pass through unchanged. Example: received at 08:00 and now is 20:30, so the cutoff is
     * 08:30, which is after 08:00, and the result is outdated.
     */
    private fun isOutdated(response: Resource<PrepaidBalanceResponse>): Boolean =
        if (response.isSuccess) {
            val prepaidBalance = response.response
            if (prepaidBalance != null) {
                val halfDayAgo = LocalDateTime.now(clock).minus(1, ChronoUnit.HALF_DAYS)
                val balanceFetchingDate =
                    LocalDateTime.ofInstant(Instant.ofEpochMilli(prepaidBalance.raw().receivedResponseAtMillis), ZoneId.systemDefault())
                halfDayAgo.isAfter(balanceFetchingDate)
            } else {
                true
            }
        } else {
            false
        }

    val prepaidBalance: LiveData<PrepaidBalanceResponse?> =
        prepaidBalanceSource.map { it?.response?.body() }

    /**
     * Null covers a failed request, an outdated result and a missing body alike.
     */
    val showError: LiveData<Boolean> = prepaidBalance.map { it == null }

    val loading: RXLiveData<Boolean> = prepaidBalanceModel.loading.toLiveData(true)

    val showPrepaidBalance: LiveData<Boolean> = showError.map { it.not() }

    val showLastCheckedDate: LiveData<Boolean> = showError.map { it.not() }

    // ---------------------------------------------------------------------------------------------
    // User actions
    // ---------------------------------------------------------------------------------------------

    fun refresh() {
        val contract = customerModel.getContract()
        // Reads the contract directly rather than from contractSource, so a missing or non-prepaid
        // contract makes refresh do nothing.
        if (contract != null && contract.type == ContractType.PRE_PAID) {
            prepaidBalanceModel.reload()
        }
    }
}
