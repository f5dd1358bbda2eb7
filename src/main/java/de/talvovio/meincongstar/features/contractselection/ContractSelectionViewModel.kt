/*
 * Backs the contract selection screen: repository contract lists arrive through
 * ContractListCollector, are split into administrable and other contracts as item view models, and
 * clicks either select a contract, open its details or open an order-status web page. Screen
 * options are read once from the saved state: a deep-link suggested contract id, auto-selection of
 * a single administrable contract, and whether back navigation closes the app. A selection wipes
 * contract data, sets the contract active and then calls finish, which builds a navigation
 * operation the screen receives through navigationEvents. subscribeToChanges has to be running for
 * lists to arrive, and refreshModel starts a new download.
 */
package de.talvovio.meincongstar.features.contractselection

import android.content.res.Resources
import android.os.Bundle
import android.view.View

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import de.talvovio.libs.navigation.NavController
import de.talvovio.livedata.DistinctLiveData
import de.talvovio.livedata.combineLatest
import de.talvovio.livedata.map
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.contracts.avatar.AvatarModel
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.wipe.WipeDataModel
import de.talvovio.meincongstar.core.ui.databinding.BindingAdapter
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto as ContractSummary
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryLinksDto.ContractSummaryLinkDto as Link
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.toLiveData
import de.talvovio.penny.R

import java.time.format.DateTimeFormatter

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.ClearStack
import obfuscated.ContractComparator
import javax.inject.Inject as Inject2
import obfuscated.EmptyNode
import obfuscated.NavigateToPath
import obfuscated.NavigationGraphNode
import obfuscated.Product
import de.talvovio.livedata.SingleLiveEvent
import obfuscated.SwitchStack
import obfuscated.then

class ContractSelectionViewModel @Inject2 constructor(
    private val resources: Resources,
    private val contractSummariesRepository: ContractSummariesRepository,
    val selectedContractRepository: SelectedContractRepository,
    private val wipeDataModel: WipeDataModel,
    private val avatarModel: AvatarModel,
    @Date private val dateTimeFormatter: DateTimeFormatter,
    private val systemDataStore: SystemDataStore,
    private val navController: NavController,
    val savedStateHandle: SavedStateHandle,
) : BaseViewModel(), BindingAdapter.OnItemClickListener<ContractItemViewModel> {

    /**
     * Null until the first list is collected; every item and header value below is derived from
     * it.
     */
    val contracts = DistinctLiveData<List<ContractSummary>?>(null)
    /**
     * Null when the screen was opened without a suggestion; isSuggestedContract treats an empty
     * string the same as null.
     */
    val deepLinkSuggestedContractId = savedStateHandle.get<String>("DEEP_LINK_SUGGESTED_CONTRACT_ID")
    val autoSelectSingleActiveContract = savedStateHandle.get<Boolean>("AUTO_SELECT_SINGLE_ACTIVE_CONTRACT") ?: false
    val closeAppOnBackNavigation = savedStateHandle.get<Boolean>("CLOSE_APP_ON_BACK_NAVIGATION") ?: false

    /**
     * True only when a deep-link id is set and an administrable contract in the list has that id.
     */
    val showContractSuggestionText = contracts.map { contractList: List<ContractSummary>? ->
        contractList.hasSuggestedActiveContract()
    }

    val isLoading = DistinctLiveData(false)
    val contractsError = MutableStateFlow(false)
    /**
     * Read once at creation so finish can compare it with the stored id after a selection.
     */
    private val currentContractId = systemDataStore.contractId

    /**
     * Recomputed when either the list or the stored contract id changes; a null list gives an
     * empty list. The stored contract is marked selected only when back navigation does not close
     * the app.
     */
    val administrableContractItemViewModels = contracts.combineLatest(
        selectedContractRepository.systemDataStore.contractIdState.toLiveData()
    ) { contractList: List<ContractSummary>?, selectedContractId: String? ->
        contractList?.filter { contract ->
            contract.isAdministrable()
        }?.sortedWith(ContractComparator(this@ContractSelectionViewModel))
            ?.map { contract: ContractSummary ->
                ContractItemViewModel(
                    resources,
                    contract,
                    dateTimeFormatter,
                    selectedContractId == contract.id && !closeAppOnBackNavigation,
                    avatarModel,
                    contract.isSuggestedContract,
                    contractList.hasSuggestedActiveContract()
                )
            } ?: listOf()
    }
    /**
     * Other contracts are never marked selected or suggested; the last flag is true whenever a
     * non-empty deep-link id exists, even if no contract matches it.
     */
    val otherContractItemViewModels = contracts.map { contractList: List<ContractSummary>? ->
        contractList?.filter { contract ->
            !contract.isAdministrable()
        }?.map { contract: ContractSummary ->
            ContractItemViewModel(
                resources,
                contract,
                dateTimeFormatter,
                false,
                avatarModel,
                false,
                !deepLinkSuggestedContractId.isNullOrEmpty()
            )
        } ?: listOf()
    }

    /**
     * With no administrable items the header states that only non-administrable contracts exist.
     */
    val otherContractsHeaderTextResId =
            administrableContractItemViewModels.map { administrableContracts ->
                if (administrableContracts.isNullOrEmpty()) {
                    R.string.contracts_header_title_only_not_administrable_contracts
                } else {
                    R.string.contracts_header_title_others
                }
            }

    /**
     * Shared progress flag for both the selection and the refresh actions.
     */
    val progressState = MutableStateFlow(false)

    val contractStateEvents = SingleLiveEvent<ContractSelectionEvent>()

    val navigationEvents = SingleLiveEvent<NavigationEvent>()

    private fun List<ContractSummary>?.hasSuggestedActiveContract() =
            this?.any { contract: ContractSummary ->
                contract.isSuggestedContract == true
            } ?: false

    /**
     * Three-valued: null without a deep-link id, otherwise true only for the administrable
     * contract whose id equals it.
     */
    private val ContractSummary.isSuggestedContract: Boolean?
        get() {
            val deepLinkSuggestedContractId = deepLinkSuggestedContractId
            return if (deepLinkSuggestedContractId.isNullOrEmpty()) {
                null
            } else {
                this.id == deepLinkSuggestedContractId && this.isAdministrable()
            }
        }

    /**
     * When a contract item is clicked, the contract gets requested for detail view or selection.
     */
    override fun onItemClick(view: View, item: ContractItemViewModel) {
        val contract = item.contractSummary
        val contractId = contract.id

        // The checks run in order, so a suppressHighlight item finishes directly even if it is
        // administrable, and no new selection is requested.
        if (item.suppressHighlight) {
            finish(contractId)
        } else if (contract.isAdministrable()) {
            chooseContractAndNavigate(contractId)
        } else if (contract.state == Status.ORDERED && ProductType.fromApiValue(contract.product.type) == ProductType.FIXED) {
            openOrderStatusWebView(contract.links?.orderStatus, contractId)
        } else {
            openDetailView(contractId)
        }
    }

    /**
     * Navigates to the details view of the clicked contract.
     */
    private fun openDetailView(contractId: String) {
        val args = Bundle()
        args.putString("contract id", contractId)
        // The deep-link flag is passed on once and then reset, so later detail openings from this
        // screen get false.
        val openedByMnpInDeeplink = savedStateHandle.get<Boolean>("opened by mnp in deeplink") ?: false
        args.putBoolean("opened by mnp in deeplink", openedByMnpInDeeplink)
        savedStateHandle["opened by mnp in deeplink"] = false
        navigationEvents.value =
                NavigationEvent(NavigateToPath("contract_details", args))
    }

    private fun openOrderStatusWebView(contractLink: Link?, contractId: String) {
        // Without an order-status link the click does nothing.
        contractLink?.let {
            val args = Bundle().apply {
                putString("argument_web_view_url", it.url)
                putBoolean("argument_web_view_requires_web_token", it.requiresWebtoken)
                putString("argument_contract_id", contractId)
            }
            navigationEvents.value =
                    NavigationEvent(NavigateToPath("order_status_web_screen", args))
        }
    }

    /**
     * Stops the three animators of every item and removes their listeners, so none of them keeps
     * running after the view model is cleared.
     */
    override fun onCleared() {
        administrableContractItemViewModels.value?.forEach { viewModel ->
            viewModel.strokeAnimator.removeAllUpdateListeners()
            viewModel.strokeAnimator.cancel()
            viewModel.rippleAnimator.removeAllUpdateListeners()
            viewModel.rippleAnimator.cancel()
            viewModel.colorAnimator.removeAllUpdateListeners()
            viewModel.colorAnimator.cancel()
        }

        otherContractItemViewModels.value?.forEach { viewModel ->
            viewModel.strokeAnimator.removeAllUpdateListeners()
            viewModel.strokeAnimator.cancel()
            viewModel.rippleAnimator.removeAllUpdateListeners()
            viewModel.rippleAnimator.cancel()
            viewModel.colorAnimator.removeAllUpdateListeners()
            viewModel.colorAnimator.cancel()
        }
    }

    /**
     * Chooses a contract and navigates on success.
     */
    fun chooseContractAndNavigate(contractId: String) {
        // The Product argument is ignored; success logs and finishes, failure sets the error flag
        // and emits a selection error carrying the contract id.
        val callback = { throwable: Throwable?, _: Product? ->
            if (throwable == null) {
                AppLogger.log("Contract Selected: %s", contractId)
                finish(contractId)
            } else {
                contractsError.value = true
                contractStateEvents.value = ContractSelectionEvent.ContractSelectionError(contractId)
            }
        }

        // An id that is not in the current list is ignored and triggers no action.
        contracts.value?.firstOrNull { contract ->
            contract.id == contractId
        }?.let {
            // Contract-related data is wiped before the new contract is set active; an exception
            // in any of the three steps goes to onError instead of the success call.
            createActionWithProgress(progressState) {
                wipeDataModel.clearContractRelatedData()
                selectedContractRepository.setActiveContract(contractId)

                callback(null, selectedContractRepository.getContract(0).product)
            }.apply {
                // Routes failures into the same callback, so errors end in contractsError and a
                // ContractSelectionError event.
                onError = { exception -> callback(exception, null) }
            }.launchIn(viewModelScope, true)
        }
    }

    fun finish(contractId: String) {
        // Only the size of the current back stack is checked, so a size of 1 means this screen is
        // the only entry in its stack.
        val contractsStackSize = navController.getCurrentBackStack().size
        // In the more stack the dashboard switch is wrapped in then with a condition comparing the
        // stored contract id to the one captured at creation.
        val stackOperation = if (navController.currentStackKey == "more" && contractsStackSize == 1) {
            EmptyNode().then(
                ClearStack().then(SwitchStack("dashboard")).then(
                    NavigateToPath("/dashboard", null)
                ),
                { systemDataStore.contractId != currentContractId }
            )
        } else if (contractsStackSize == 1) {
            // only this screen on the stack: go to the dashboard
            SwitchStack("dashboard").then(NavigateToPath("/dashboard", null))
        } else if (deepLinkSuggestedContractId != null && deepLinkSuggestedContractId != contractId) {
            // A deep-link suggestion that differs from the chosen contract also leads to the
            // dashboard; otherwise the screen just goes back one level with "..".
            EmptyNode().then(SwitchStack("dashboard")).then(
                NavigateToPath("/dashboard", null)
            )
        } else {
            NavigateToPath("..", null)
        }
        navigationEvents.value = NavigationEvent(stackOperation)
    }

    /**
     * Refreshes the whole model by downloading the contracts again.
     */
    fun refreshModel() {
        // Success needs no handling here, because the new list reaches the collector through the
        // repository flow.
        createActionWithProgress(progressState) {
            contractSummariesRepository.loadContractSummaries()
        }.apply {
            // A failed download sets the error flag and isLoading and emits
            // LoadingContractsFailed.
            onError = {
                contractsError.value = true
                isLoading.value = true

                contractStateEvents.value = ContractSelectionEvent.LoadingContractsFailed
            }
        }.launchIn(viewModelScope, true)
    }

    /**
     * Suspends for as long as the repository flow emits; null lists are dropped before they reach
     * the collector.
     */
    suspend fun subscribeToChanges() {
        contractSummariesRepository.contractSummaries.filterNotNull()
            .collect(ContractListCollector(this@ContractSelectionViewModel))
    }


    /**
     * Carries one navigation graph node for the screen to execute.
     */
    data class NavigationEvent(val stackOperation: NavigationGraphNode)

    /**
     * One-shot screen events, delivered through contractStateEvents.
     */
    sealed class ContractSelectionEvent {
        data class ContractSelectionError(val contractId: String) : ContractSelectionEvent()
        data object NoContracts : ContractSelectionEvent()
        data object LoadingContractsFailed : ContractSelectionEvent()
    }
}
