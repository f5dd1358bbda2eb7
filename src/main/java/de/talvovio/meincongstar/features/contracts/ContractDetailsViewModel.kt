/*
 * Shows one contract, picked by the "contract id" saved-state entry, from the contract list that
 * the contract model publishes, formats its start and end dates and works out which pending-action
 * teaser (action plus headline and info text resources) the screen shows. Each list emission finds
 * the matching contract, and for an ordered prepaid contract it also asks for the legitimation
 * status. Both paths end in updateActionState, which passes the current contract and the last
 * known legitimation status to resolvePendingAction. Loading, refresh and activation toggle the
 * loading LiveData, and failures surface as ViewAction events or as activationError. Both contract
 * stream subscriptions are dropped when the ViewModel is cleared.
 */
package de.talvovio.meincongstar.features.contracts

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.contracts.mars.ContractSummary
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.contracts.mars.LegitimationStatus
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.oauth.AuthModel
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.penny.R
import org.threeten.bp.format.DateTimeFormatter
import rx.Subscription
import timber.log.Timber

/**
 * Presents data of a contract summary.
 */
class ContractDetailsViewModel @ViewModelInject constructor(
    private val contractModel: ContractModel,
    @Date private val dateTimeFormatter: DateTimeFormatter,
    private val viewAndEventTracking: ViewAndEventTracking,
    private val authModel: AuthModel,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Required: the !! throws while the ViewModel is being built if the saved state has no
     * "contract id" entry.
     */
    private val contractId: String = savedStateHandle.get("contract id")!!
    /**
     * A missing or null entry means no contract update is started on creation.
     */
    private val triggerUpdate = savedStateHandle.get<Boolean?>("trigger update") ?: false

    val loading = MutableLiveData(false)
    val progressMessage = MutableLiveData(R.string.progress_dialog_message)
    val selectedContract = MutableLiveData<ContractSummary?>(null)
    val startDate = MutableLiveData<String?>(null)
    val endDate = MutableLiveData<String?>(null)

    val actionHeadline = MutableLiveData<Int?>(null)
    val actionInfoText = MutableLiveData<Int?>(null)

    val pendingLegitimation = MutableLiveData<LegitimationStatus.PendingLegitimation?>(null)
    /**
     * Last legitimation status received, kept so that later contract list emissions still take it
     * into account when resolving the pending action; it stays null until a request answers.
     */
    private var legitimationStatus: LegitimationStatus? = null
    /**
     * Starts at NONE; once it becomes EXPECT_SIM_ACTIVATION, resolvePendingAction returns null on
     * every later call, so the action and both teaser texts stay fixed for the life of this
     * ViewModel.
     */
    val pendingAction = MutableLiveData(PendingAction.NONE)

    val activationError = MutableLiveData<ActivationError?>(null)

    /**
     * Set by startLoading so that clearSubscriptions can stop the update; each startLoading call
     * replaces the reference.
     */
    private var subscriptionToContracts: Subscription? = null
    val viewActions = SingleLiveEvent<ViewAction>()

    init {
        // Property initializers and init blocks run in declaration order, so this update starts
        // before contractsSubscription below subscribes to the contract list.
        if (triggerUpdate) {
            startLoading()
        }
    }

    /**
     * Subscription to the current list of contracts.
     */
    private var contractsSubscription: Subscription? = contractModel.justContracts()
        .subscribe({ resource ->
            if (resource.error != null) {
                viewActions.value = ViewAction.SHOW_CONTRACTS_UPDATE_ERROR
            } else {
                // A resource with neither error nor data counts as an empty list, which matches no
                // contract and so changes nothing.
                onContractsLoaded(resource.data ?: emptyList())
            }
        }, {
            viewActions.value = ViewAction.SHOW_CONTRACTS_UPDATE_ERROR
        })

    private fun startLoading() {
        progressMessage.setValue(R.string.progress_dialog_message)
        loading.setValue(true)
        // loading goes back to false on each emission of updateContracts; the emitted value itself
        // is not read.
        subscriptionToContracts = contractModel.updateContracts().subscribe { this.loading.setValue(false) }
    }

    private fun onContractsLoaded(contractSummaries: List<ContractSummary>) {
        // When no contract has this id, all LiveData keep their previous values; a null start or
        // end date likewise keeps the earlier formatted text.
        contractSummaries.find { it.id == contractId }?.let { contractSummary ->
            selectedContract.value = contractSummary

            contractSummary.startDate?.let {
                startDate.value = dateTimeFormatter.format(it)
            }

            contractSummary.endDate?.let {
                endDate.value = dateTimeFormatter.format(it)
            }

            if (contractSummary.productState == Status.ORDERED &&
                contractSummary.type == ContractType.PRE_PAID
            ) {
                // The legitimation answer arrives asynchronously through
                // onLegitimationStatusLoaded, which runs updateActionState again; the call below
                // uses whatever status is stored at this moment, possibly null.
                requestLegitimationStatus()
            }

            updateActionState(contractSummary, legitimationStatus)
        }
    }

    /**
     * Called to load the legitimation status.
     */
    fun requestLegitimationStatus() {
        // A missing response or body yields a null status, which clears pendingLegitimation and is
        // still passed on to updateActionState.
        contractModel.requestLegitimationStatus()
            .subscribe(
                { legitimationStatus -> onLegitimationStatusLoaded(legitimationStatus.response()?.body()) },
                { t -> onLegitimationStatusError(t) })
    }

    private fun onLegitimationStatusLoaded(legitimationStatus: LegitimationStatus?) {
        this.legitimationStatus = legitimationStatus
        pendingLegitimation.value = legitimationStatus?.pendingLegitimation
        updateActionState(selectedContract.value, legitimationStatus)
    }

    private fun onLegitimationStatusError(throwable: Throwable) {
        viewActions.value = ViewAction.SHOW_LEGITIMATION_STATUS_ERROR
        Timber.e(throwable, "Failed to get legitimation status from mars")
    }

    private fun updateActionState(
        selectedContract: ContractSummary?,
        legitimationStatus: LegitimationStatus?
    ) {
        // Destructures the Triple into action, headline and info text; a null result leaves all
        // three LiveData untouched.
        resolvePendingAction(
            pendingAction.value, selectedContract,
            legitimationStatus
        )?.let { (first, second, third) ->
            pendingAction.value = first
            actionHeadline.value = second
            actionInfoText.value = third
        }
    }

    enum class PendingAction {
        NONE,
        EXPECT_SIM_DELIVERY,
        ACTIVATE_SIM,
        EXPECT_SIM_ACTIVATION,
        START_LEGITIMATION
    }

    private fun resolvePendingAction(
        currentPendingAction: PendingAction?,
        selectedContract: ContractSummary?,
        legitimationStatus: LegitimationStatus?
    ): Triple<PendingAction, Int, Int>? {

        // EXPECT_SIM_ACTIVATION is final here: no contract or legitimation change can move the
        // screen away from it.
        if (currentPendingAction == PendingAction.EXPECT_SIM_ACTIVATION) {
            return null
        }

        val canActivateSim = selectedContract?.canActivateSim
        val simIsLegitimated = legitimationStatus?.legitimated
        val simStatus = selectedContract?.productState

        // Branch order decides: a contract with canActivateSim true gets ACTIVATE_SIM even when
        // not legitimated. A DISPATCHED postpaid contract with no status loaded yet gets
        // EXPECT_SIM_DELIVERY, but once any status is loaded, the same contract gets
        // START_LEGITIMATION, because any state other than ACTIVE satisfies the second branch.
        return when {
            canActivateSim == true -> Triple(
                PendingAction.ACTIVATE_SIM,
                R.string.contract_details_needs_activation_teaser_headline,
                R.string.contract_details_needs_activation_teaser_info_text
            )
            (simIsLegitimated == false || simStatus != Status.ACTIVE) && legitimationStatus != null -> {
                // Missing identification data is only tracked and logged; START_LEGITIMATION is
                // still chosen.
                if (legitimationStatus.pendingLegitimation == null ||
                    legitimationStatus.pendingLegitimation.identificationUrl == null ||
                    legitimationStatus.pendingLegitimation.identificationCode == null
                ) {
                    viewAndEventTracking.trackEvent(LegacyTrackedEvents.MISSING_POSTIDENT_INFO_FOR_CONTRACT)
                    Timber.i("Postident info missing for contract")
                }
                Triple(
                    PendingAction.START_LEGITIMATION,
                    R.string.contract_details_expect_activation_teaser_headline,
                    R.string.contract_details_expect_activation_teaser_info_text
                )
            }
            else -> {
                // A null contract or any state other than these two gives null, leaving the
                // current action in place.
                when (selectedContract?.productState) {
                    Status.DISPATCHED -> {
                        if (selectedContract.type == ContractType.POST_PAID) {
                            Triple(
                                PendingAction.EXPECT_SIM_DELIVERY,
                                R.string.contract_details_shipped_teaser_headline,
                                R.string.contract_details_shipped_teaser_info_text
                            )
                        } else {
                            // Every type other than POST_PAID gets EXPECT_SIM_ACTIVATION, which
                            // then locks the action state.
                            Triple(
                                PendingAction.EXPECT_SIM_ACTIVATION,
                                R.string.contract_details_expect_activation_teaser_headline,
                                R.string.contract_details_expect_activation_teaser_info_text
                            )
                        }
                    }
                    Status.ACTIVATION_REQUESTED -> Triple(
                        PendingAction.EXPECT_SIM_ACTIVATION,
                        R.string.contract_details_expect_activation_teaser_headline,
                        R.string.contract_details_expect_activation_teaser_info_text
                    )
                    else -> null
                }
            }
        }
    }

    fun refresh() {
        // The model is asked for an immediate update first; startLoading then shows progress until
        // updateContracts emits.
        contractModel.immediateContractsUpdate()
        startLoading()
    }

    /**
     * Activates the contract's SIM card (v12), then loads the contracts again so that its new
     * status shows. A refusal becomes [activationError]: 403 asks for a new login, 412 for the
     * legitimation, 409 means the SIM card needs no activation; any other failure gets the
     * general message.
     */
    fun activateContract() {
        // loading is reset both when a result arrives and when the call fails.
        loading.value = true
        contractModel.activateContract(contractId).subscribe({ result ->
            loading.value = false
            val response = result.response()
            if (response?.isSuccessful == true) {
                startLoading()
            } else {
                // A missing response gives a null code and falls through to NONE, the same value a
                // thrown error sets.
                activationError.value = when (response?.code()) {
                    403 -> ActivationError.NOT_AUTHORIZED
                    412 -> ActivationError.LEGITIMATION_MISSING
                    409 -> ActivationError.SIM_DOES_NOT_NEED_ACTIVATION
                    else -> ActivationError.NONE
                }
            }
        }, { t ->
            loading.value = false
            Timber.e(t, "Failed to activate the contract")
            activationError.value = ActivationError.NONE
        })
    }

    fun activateSim() {
        // checkSimActivation runs on each emission of canActivatePhysicalSim, whatever value is
        // emitted.
        authModel.canActivatePhysicalSim()
            .subscribe { authModel.checkSimActivation() }
    }

    override fun onCleared() {
        super.onCleared()
        clearSubscriptions()
    }

    /**
     * Also callable from outside; after it, new contract list emissions no longer update the
     * selected contract or action state.
     */
    fun clearSubscriptions() {
        contractsSubscription?.unsubscribe()
        subscriptionToContracts?.unsubscribe()
    }

    /**
     * NONE stands for the general failure message; a null activationError means no error.
     */
    enum class ActivationError {
        NONE,
        NOT_AUTHORIZED,
        LEGITIMATION_MISSING,
        SIM_DOES_NOT_NEED_ACTIVATION
    }

    enum class ViewAction {
        OPEN_POSTIDENT_APP,
        SHOW_LEGITIMATION_CODE_COPIED,
        SHOW_CONTRACTS_UPDATE_ERROR,
        SHOW_LEGITIMATION_STATUS_ERROR
    }
}
