/*
 * Holds the state of the contract list screen. It loads one list of contract summaries from
 * ContractModel and splits it into administrable and other ContractItem lists. One-shot navigation
 * events tell the screen what to show. loadContracts subscribes to the contracts stream and also
 * triggers a reload on the first call per saved state, while refreshContracts drives the loading
 * flag. Selecting a contract wipes stored contract data, switches the customer's contract and then
 * reads one service before reporting back. Subscriptions kept in fields are cancelled in
 * onCleared.
 */
package de.talvovio.meincongstar.features.contracts

import android.content.res.Resources
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.livedata.map
import de.talvovio.meincongstar.features.contracts.avatar.AvatarModel
import de.talvovio.meincongstar.features.contracts.mars.ContractSummary
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.database.Service
import de.talvovio.meincongstar.shared.database.WipeDataModel
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.ui.list.ItemClickListener
import de.talvovio.penny.R
import org.threeten.bp.format.DateTimeFormatter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import timber.log.Timber

class ContractsViewModel @ViewModelInject constructor(
    private val resources: Resources,
    private val contractModel: ContractModel,
    private val customerModel: CustomerModel,
    private val wipeDataModel: WipeDataModel,
    private val avatarModel: AvatarModel,
    @Date private val dateTimeFormatter: DateTimeFormatter,
    private val systemDataStore: SystemDataStore,
    private val viewAndEventTracking: ViewAndEventTracking,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel(), ItemClickListener<ContractItem> {

    /**
     * Single source for both item lists. It stays null until a load delivers a body, and both
     * mappings turn null into an empty list.
     */
    private val contractSummaries = MutableLiveData<List<ContractSummary>?>(null)

    /**
     * For example, summaries [A admin, B not admin, C admin] give [A, C] here and [B] in the other
     * list, so the header uses the "others" title.
     */
    val administrableContractItemViewModels: LiveData<List<ContractItem>> =
        contractSummaries.map {
            it?.filter { contractSummary -> contractSummary.isAdministrable }
                ?.map { contractSummary ->
                    ContractItem(
                        resources = resources,
                        contractSummary = contractSummary,
                        dateTimeFormatter = dateTimeFormatter,
                        systemDataStore = systemDataStore,
                        avatarModel = avatarModel,
                        viewAndEventTracking = viewAndEventTracking
                    )
                } ?: emptyList()
        }

    /**
     * Uses the exact complement of the administrable filter, so each summary lands in exactly one
     * list. Fresh ContractItems are built on every emission.
     */
    val otherContractItemViewModels: LiveData<List<ContractItem>> = contractSummaries.map {
        it?.filter { !it.isAdministrable }?.map { contractSummary ->
            ContractItem(
                resources = resources,
                contractSummary = contractSummary,
                dateTimeFormatter = dateTimeFormatter,
                systemDataStore = systemDataStore,
                avatarModel = avatarModel,
                viewAndEventTracking = viewAndEventTracking
            )
        } ?: emptyList()
    }

    /**
     * An empty administrable list means every shown contract is non-administrable, so the header
     * switches to the "only not administrable" title.
     */
    val otherContractsHeaderTextResId = administrableContractItemViewModels.map {
        when {
            it.isNullOrEmpty() -> R.string.contracts_header_title_only_not_administrable_contracts
            else -> R.string.contracts_header_title_others
        }
    }

    val loading = MutableLiveData(false)

    /**
     * Carries the outcomes of loading, selection and item clicks to the screen.
     */
    val navigationEvents = SingleLiveEvent<ContractsViewModelEvent>()

    private var loadSubscription: Subscription? = null

    private var selectSubscription: Subscription? = null

    override fun onCleared() {
        super.onCleared()
        loadSubscription?.unsubscribe()
        selectSubscription?.unsubscribe()
    }

    private object ClearDataSuccessLogger : Action0 {
        override fun call() = Timber.v("data wiped")
    }

    private object ClearDataErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) = Timber.e(t, "could not clear contract data")
    }

    fun loadContracts() {
        // Dropping the previous subscription keeps repeated calls from stacking observers that
        // write the same LiveData.
        loadSubscription?.unsubscribe()
        // Each emission is destructured by position: the second component is an error and the
        // third is a response whose body is the summary list.
        loadSubscription = contractModel.contracts
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (_, error, response) ->

                if (error != null) {
                    // An error component and a failing stream both end in LoadErrorEvent, and
                    // contractSummaries is left untouched.
                    navigationEvents.value = ContractsViewModelEvent.LoadErrorEvent
                } else {
                    contractSummaries.value = response?.body()
                    // A null or empty body gives NoContractsEvent, and the lists become empty
                    // through the mappings.
                    navigationEvents.value = if (response?.body()
                            ?.isNotEmpty() == true
                    ) ContractsViewModelEvent.ShowContractsEvent else ContractsViewModelEvent.NoContractsEvent
                }

            }) { _ ->
                navigationEvents.value = ContractsViewModelEvent.LoadErrorEvent
            }

        // reload unless the reload flag has already been cleared
        if (savedStateHandle.get<Boolean>("SHOULD_RELOAD") != false) {
            // A missing (null) or true flag triggers the reload. Storing false first means later
            // calls with the same SavedStateHandle only resubscribe and do not reload again.
            savedStateHandle.set("SHOULD_RELOAD", false)
            refreshContracts()
        }
    }

    fun refreshContracts() {
        // Loading stays true until refreshObservable emits.
        loading.value = true
        contractModel.reload()
        contractModel.refreshObservable.subscribe {
            loading.value = false
        }
    }

    fun selectContract(contractId: String, callback: (Throwable?, Service?) -> Unit) {
        // An unknown id returns at once, so the callback is never invoked and loading is not
        // changed.
        val contractSummary = contractSummaries.value?.find { contractSummary -> contractSummary.id == contractId } ?: return

        selectSubscription?.unsubscribe()
        // Captured by the inner lambdas. It stays null unless the service observable emits before
        // it completes.
        var service: Service? = null
        loading.value = true
            // andThen subscribes to changeContract only after clearContractData completes, so the
            // old data is wiped before the contract switch. A failure in the wipe skips the
            // switch.
            selectSubscription = wipeDataModel.clearContractData()
                .andThen(customerModel.changeContract(contractSummary))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate {
                    // Runs when the wipe and switch terminate, which is before the service lookup
                    // below finishes.
                    loading.value = false
                }
                .subscribe({
                    // take(1) reads the current service once and then completes, which fires the
                    // success callback.
                    customerModel.getServiceObservable()
                        .take(1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted {
                            // Reports success with whatever service was received, which may be
                            // null.
                            callback(null, service)
                        }.subscribe({
                            service = it

                        }, {
                            callback(it, service)
                        })
                }) {
                    // An error from the wipe or the contract switch reaches the callback with a
                    // null service.
                    callback(it, service)
                }
    }

    fun wipeContractData() {
        // Fire-and-forget: the result is only logged, and no subscription is kept for onCleared to
        // cancel.
        wipeDataModel.clearContractData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(ClearDataErrorLogger)
            .doOnCompleted(ClearDataSuccessLogger)
            .subscribe()
    }

    fun chooseContractAndNavigateToOverview(contractId: String) {
        selectContract(contractId) { throwable, service ->
            navigationEvents.value =
                if (throwable == null) {

                    Timber.v("Contract Selected: %s", contractId)

                    // Tracks the service id, or the literal string "null" when no service was
                    // received.
                    viewAndEventTracking.trackEvent(
                        LegacyTrackedEvents.SELECTED_CONTRACT,
                        service?.serviceId ?: "null"
                    )

                    ContractsViewModelEvent.NoContractSelectedEvent
                } else {
                    ContractsViewModelEvent.ShowContractOverviewEvent(contractId)
                }
        }
    }

    override fun onItemClick(view: View, position: Int, item: ContractItem) {

        val contractId = item.contractId

        // Branch order matters: the non-family main contract check wins even if shouldBeCreated is
        // also true.
        when {
            item.isNonFamilyMainContract -> {
                navigationEvents.value = ContractsViewModelEvent.NoContractSelectedEvent
            }
            item.shouldBeCreated -> {
                chooseContractAndNavigateToOverview(contractId)
            }
            else -> {
                // The wipe is started without waiting for it, so ShowContractEvent is posted
                // immediately.
                wipeContractData()
                navigationEvents.value = ContractsViewModelEvent.ShowContractEvent(contractId)
            }
        }
    }

    /**
     * Sealed, so a when over these events can be exhaustive without an else branch.
     */
    sealed class ContractsViewModelEvent {
        /**
         * id of the chosen contract
         */
        class ShowContractOverviewEvent(val contractId: String) : ContractsViewModelEvent()

        object ShowContractsEvent : ContractsViewModelEvent()

        class ShowContractEvent(
            /**
             * id of the selected contract
             */
            val contractId: String
        ) : ContractsViewModelEvent()

        object LoadErrorEvent : ContractsViewModelEvent()

        object NoContractSelectedEvent : ContractsViewModelEvent()

        object NoContractsEvent : ContractsViewModelEvent()
    }
}
