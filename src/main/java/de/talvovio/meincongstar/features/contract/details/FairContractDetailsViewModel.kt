/*
 * Builds the state for a contract details screen by combining the customer number, the selected
 * contract, a loading flag and an optional error dialog into one UI state, formatting dates with
 * the injected formatter. A deep-link target kept in the SavedStateHandle is handled once, but
 * only after a contract, a foreground activity and the resumed flag are all present. The
 * TERMINATE_CONTRACT target opens the contract's termination link in a custom tab. loadContract
 * refreshes the contract and offers retry or navigate-up on failure, while terminateContract opens
 * the same link from a user action. All three actions share isLoading, which drives the progress
 * dialog.
 */
package de.talvovio.meincongstar.features.contract.details

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.api.deeplink.ContractDeepLinkWebTarget
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.observeOnce
import de.talvovio.penny.R
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.Contract
import obfuscated.ContractDetailsState
import obfuscated.DialogButton
import obfuscated.FairContractDetailsUiState
import javax.inject.Inject
import obfuscated.UnknownLinkEvent

class FairContractDetailsViewModel @Inject constructor(
    customerRepository: CustomerRepository,
    private val contractRepository: SelectedContractRepository,
    private val linkHelper: LinkHelper,
    val navController: NavController,
    private val resources: Resources,
    @Date private val dateFormatter: DateTimeFormatter,
    foregroundActivityProvider: ForegroundActivityProvider,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    /**
     * uiState, the deep-link pipeline and both actions share this flow. Actions read its current
     * value when they run instead of the value seen when the combine fired.
     */
    private val selectedContract = contractRepository.getSelectedContractFlow()

    /**
     * Passed to every createActionWithProgress call here. When no error dialog is set, true maps
     * to DialogState.ContentState and false to DialogState.DialogHidden.
     */
    private val isLoading = MutableStateFlow(false)
    /**
     * Written from outside the ViewModel. The deep-link pipeline waits until this is true, so the
     * custom tab is only launched while the screen is resumed.
     */
    val isResumed = MutableStateFlow(false)
    /**
     * An error dialog wins over the loading dialog in uiState. For example, isLoading true with
     * this set still shows the error. loadContract clears it before each attempt.
     */
    val dialogState = MutableStateFlow<DialogState.ErrorDialogState?>(null)

    /**
     * Every field is null-safe on contract. Before the contract arrives the state carries only the
     * customer number, and isPartnerCard is false. showTerminateContract is true only when a
     * termination link exists.
     */
    val uiState =
        combineStates(
            customerRepository.customerState.mapState { it?.customerNumber },
            selectedContract,
            isLoading,
            dialogState
        ) { customerNumber, contract, isLoading, dialogState ->
            FairContractDetailsUiState(
                ContractDetailsState(
                    contractNumber = contract?.contractNumber,
                    customerNumber = customerNumber,
                    status = contract?.contractStatus,
                    isPartnerCard = contract?.partnerCard ?: false,
                    startDateService = contract?.startDate?.let { dateFormatter.format(it) },
                    endDateRequested = contract?.endDate?.let { dateFormatter.format(it) },
                    earliestEndDate = contract?.let { formatEarliestEndDate(it) },
                    terminationPeriodString = contract?.lastTerminationText,
                    lastTerminationPeriodDate = contract?.lastTerminationDate?.let {
                        dateFormatter.format(it)
                    },
                    showTerminateContract = contract?.links?.contractTermination != null
                ),
                dialogState ?: if (isLoading) DialogState.ContentState() else DialogState.DialogHidden
            )
        }

    init {
        // The saved string is matched against each entry's toString(). A value that matches no
        // entry becomes null, so the pipeline never emits. filterNotNull plus observeOnce make it
        // react only to the first moment when all four inputs are present.
        combineStates(
            selectedContract,
            savedStateHandle.getMutableStateFlow<String?>("DeepLinkWebTarget", null)
                .mapState { ContractDeepLinkWebTarget.entries.firstOrNull { target -> target.toString() == it } },
            foregroundActivityProvider.activityState,
            isResumed
        ) { contract: Contract?, target: ContractDeepLinkWebTarget?, activity: MainActivity?, isResumed: Boolean ->
            if (contract != null &&
                target != null &&
                activity != null &&
                isResumed
            ) {
                target to activity
            } else {
                null
            }
        }
            .filterNotNull()
            .observeOnce(viewModelScope) { (target, activity) ->
                savedStateHandle["DeepLinkWebTarget"] = null
                // The saved target is cleared just before this point. A ViewModel recreated from
                // the same SavedStateHandle therefore does not open the link again.
                when (target) {
                    ContractDeepLinkWebTarget.TERMINATE_CONTRACT -> {
                        createActionWithProgress(isLoading) {
                            val link = selectedContract.value?.links?.contractTermination
                            // Throws when the link or its url is missing. That failure goes to
                            // onError, which shows the termination-not-possible dialog.
                            val url = checkNotNull(link?.url)
                            // Set before the tab is launched. onError does not reset it, so it
                            // stays true even when the launch fails.
                            contractRepository.systemDataStore.isContractInformationBeingUpdated.value = true
                            val linkTitle = resources.getString(R.string.contract_details_card_label_terminate_contract)
                            linkHelper.launchLinkInCustomTab(link, activity, UnknownLinkEvent(linkTitle, listOf(url)))
                        }.apply { onError = { e ->
                            AppLogger.error(e, "Opening deep link to terminate contract failed!")
                            dialogState.value = DialogState.ErrorDialogState(
                                text = R.string.deep_link_termination_not_possible_message,
                                positiveButton = DialogButton(
                                    text = R.string.dialog_positive,
                                    onClick = FairContractDetailsViewEvent.OnDismissErrorClick
                                )
                            )
                        } }.launchIn(viewModelScope, false)
                    }

                    else -> {
                        // nothing to do here
                    }
                }
            }
    }

    /**
     * Accepts a cached contract up to 3600 seconds, one hour, old. On failure the dialog's
     * positive button sends RetryLoadingContract and its negative button sends NavigateUp.
     */
    fun loadContract() {
        dialogState.value = null
        createActionWithProgress(isLoading) {
            contractRepository.getContract(maxAgeSeconds = 3600)
        }.apply { onError = { e ->
            AppLogger.error(e, "Unable to load selected contract")
            dialogState.value = DialogState.ErrorDialogState(
                positiveButton = DialogButton(onClick = FairContractDetailsViewEvent.RetryLoadingContract),
                negativeButton = DialogButton(onClick = FairContractDetailsViewEvent.NavigateUp)
            )
        } }.launchIn(viewModelScope, false)
    }

    /**
     * Does nothing when there is no contract or no termination link. This path sets no update flag
     * and has no onError handler, and a link without a url is reported with an empty string.
     */
    fun terminateContract(context: Context) {
        selectedContract.value?.links?.contractTermination?.let { link ->
            createActionWithProgress(isLoading) {
                val linkTitle = resources.getString(R.string.contract_details_card_label_terminate_contract)
                linkHelper.launchLinkInCustomTab(link, context, UnknownLinkEvent(linkTitle, listOf(link.url ?: "")))
            }.launchIn(viewModelScope, false)
        }
    }

    // Prepaid contracts have no earliest end date
    private fun formatEarliestEndDate(contract: Contract): String? =
        if (contract.product.productType != ProductType.PRE_PAID) {
            // Every non-prepaid contract gets some text here. It is either the formatted date or,
            // when the date is null, a fixed resource string, so null reaches the UI only for
            // prepaid contracts.
            val earliestEndDate = contract.earliestEndDate
            if (earliestEndDate == null) {
                resources.getString(R.string.contract_details_card_value_no_earliest_end_date)
            } else {
                dateFormatter.format(earliestEndDate)
            }
        } else {
            null
        }
}
