/*
 * Builds the state of the contract screen and handles every action sent from it. Flows for the
 * selected contract and the customer are mapped to single links, then combined with a loading flag
 * and an error flag into one ContractUiState; its flags decide which entries are shown, and its
 * dialog state comes from progressState. loadContract and navigateToUrl both run through
 * createActionWithProgress with the shared isLoading flag, and both write failures into error. The
 * resulting error dialog's buttons send ContractAction values back to onEvent. onEvent turns each
 * action into a navigation path, a link launch, or a retry or cancel that first clears error.
 */
package de.talvovio.meincongstar.features.contract

import android.content.res.Resources
import android.os.Bundle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductCluster
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.penny.R
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.ContractUiState
import obfuscated.DialogButton
import obfuscated.FeatureFlags
import obfuscated.Link
import obfuscated.ProductCardImage
import obfuscated.UnknownLinkEvent
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow

class ContractViewModel @Inject constructor(
    private val selectedContractRepository: SelectedContractRepository,
    private val navController: NavController,
    private val linkHelper: LinkHelper,
    customerRepository: CustomerRepository,
    resources: Resources,
) : BaseViewModel() {

    /**
     * Titles are read once, when the object is built; navigateToUrl uses them in failure reports
     * and in the link event.
     */
    private val prolongContractTitle =
        resources.getString(R.string.contract_tab_prolong_contract)

    private val devicePurchaseTitle =
        resources.getString(R.string.device_purchase_title)

    private val installmentPlansTitle =
        resources.getString(R.string.contract_tab_installment_plans)

    private val partnerCardTitle =
        resources.getString(R.string.contract_tab_book_partner_card)

    /**
     * installmentPlansUrl below comes from this customer state, not from the selected contract,
     * even though its lambda parameter is named contract.
     */
    private val customerData = customerRepository.customerState
    private val selectedContract = selectedContractRepository.getSelectedContractFlow()

    /**
     * These derived states are read through .value in onEvent, so a click uses the link that is
     * current at that moment.
     */
    private val prolongContractUrl =
        selectedContract.mapState { contract -> contract?.links?.contractProlongation }
    private val devicePurchaseUrl =
        selectedContract.mapState { contract -> contract?.links?.devicePurchase }
    private val installmentPlansUrl =
        customerData.mapState { contract -> contract?.installmentPlans }
    private val partnerCardUrl =
        selectedContract.mapState { contract -> contract?.links?.partnerCard }
    private val pwResetWebviewContentUrl =
        selectedContract.mapState { contract -> contract?.links?.pwResetWebviewContent }

    /**
     * Both loadContract and navigateToUrl share this flag, so either action puts the dialog into
     * its loading state.
     */
    private val isLoading = MutableStateFlow(false)
    private val error = MutableStateFlow<ErrorState?>(null)

    /**
     * Dialog state derived from the loading and error state
     */
    private val progressState = combineStates(
        isLoading,
        error
    ) { mIsLoading, mError ->
            when {
                // Loading is checked first, so while an action runs, any pending error is hidden
                // behind the content state.
                mIsLoading -> DialogState.ContentState()
                mError == null -> DialogState.DialogHidden
                // Loading failures get retry and cancel buttons that send fixed actions. Link
                // failures carry the event that failed, so a retry can replay it.
                mError == ErrorState.LoadContractFailed -> DialogState.ErrorDialogState(
                    positiveButton = DialogButton(
                        onClick = ContractAction.RetryLoadContract
                    ),
                    negativeButton = DialogButton(
                        onClick = ContractAction.CancelLoadContract
                    )
                )

                mError is ErrorState.LaunchLinkFailed -> DialogState.ErrorDialogState(
                    positiveButton = DialogButton(
                        onClick = ContractAction.RetryLaunchLink(
                            openLinkEvent = mError.openLinkEvent
                        )
                    ),
                    negativeButton = DialogButton(
                        onClick = ContractAction.CancelLaunchLink
                    )
                )

                else -> throw NoWhenBranchMatchedException()
            }
    }

    /**
     * Each link entry is visible only when its link is non-null and FeatureFlags.isEnabled() is
     * true. For example, a PRE_PAID contract turns on both showTopUp and
     * showAdvancePaymentWarning.
     */
    val uiState = combineStates(
        selectedContract,
        prolongContractUrl,
        devicePurchaseUrl,
        installmentPlansUrl,
        partnerCardUrl,
        pwResetWebviewContentUrl,
        progressState
    ) { contract,
        prolongContractUrl,
        devicePurchaseUrl,
        installmentPlansUrl,
        partnerCardUrl,
        pwResetWebviewContentUrlHtml,
        progressState ->
        val productType = contract?.product?.productType ?: ProductType.UNKNOWN
        // A missing contract or cluster counts as MOBILE, so the mobile entries stay visible until
        // a contract with another cluster arrives. A missing product type becomes UNKNOWN, which
        // hides top-up.
        val isMobile =
            (contract?.product?.cluster ?: ProductCluster.MOBILE) == ProductCluster.MOBILE
        ContractUiState(
            productCardImage = ProductCardImage(
                hasPartnerCard = contract?.partnerCard == true,
                contingents = contract?.contingentInfos ?: emptyList(),
                price = contract?.recurringPrice
            ),
            showProlongContract = prolongContractUrl != null && FeatureFlags.isEnabled(),
            showDevicePurchase = devicePurchaseUrl != null && FeatureFlags.isEnabled(),
            showInstallmentPlans = installmentPlansUrl != null && FeatureFlags.isEnabled(),
            showTopUp = productType == ProductType.PRE_PAID,
            showDataPasses = isMobile,
            showMyContract = isMobile,
            showOptions = isMobile,
            showMobileOverview = isMobile,
            showProductChange = isMobile && FeatureFlags.isEnabled(),
            showAdvancePaymentWarning = productType == ProductType.PRE_PAID,
            isFeatureEnabled = FeatureFlags.isEnabled(),
            showPartnerCard = partnerCardUrl != null && FeatureFlags.isEnabled(),
            showThirdPartyCard = contract?.links?.thirdPartyUnlock?.url?.isNotEmpty() == true,
            showPasswordSetup = pwResetWebviewContentUrlHtml != null,
            alertDialogState = progressState,
            showConnectionData = contract?.connectionDataConfig != null
        )
    }

    /**
     * Loads the selected contract and shows an error dialog on failure.
     */
    fun loadContract() {
        // Clearing the error first hides any old dialog, so a new failure is the only error shown.
        error.value = null
        createActionWithProgress(isLoading) {
            // Accept a cached contract of at most one hour
            selectedContractRepository.getContract(3600)
        }.run {
            onError = { error.value = ErrorState.LoadContractFailed }
            launchIn(viewModelScope, true)
        }
    }

    /**
     * Open the given url
     */
    fun navigateToUrl(
        link: Link?,
        event: ContractAction.ContextAction,
        title: String,
        displayFullscreen: Boolean,
    ) {
        // A null link is only reported. Loading and error are left untouched, so the user sees no
        // dialog.
        if (link == null) {
            AppLogger.report(
                IllegalStateException("Required value 'link' was null. Title of url: '$title'")
            )
            return
        }

        // Show full screen loading indicator
        if (displayFullscreen) {
            // Nothing in this class sets this repository flag back to false.
            selectedContractRepository.systemDataStore.loadingState.value = true
        }

        createActionWithProgress(isLoading) {
            linkHelper.launchLinkInCustomTab(
                link,
                event.context,
                UnknownLinkEvent(title, listOf(link.url ?: ""))
            )
        }.run {
            // The triggering event is kept in the error, so RetryLaunchLink can run the same click
            // again with its original context.
            onError = { throwable ->
                error.value = ErrorState.LaunchLinkFailed(event)
                AppLogger.log(throwable, "Opening external link ${link.url} failed!")
            }
            // This call passes false where loadContract passes true.
            launchIn(viewModelScope, false)
        }
    }

    /**
     * Handles all actions on this ui.
     */
    fun onEvent(event: ContractAction) {
        when (event) {
            ContractAction.None -> Unit

            ContractAction.RetryLoadContract -> loadContract()

            // Cancelling a failed load leaves the screen through the ".." path instead of showing
            // the retry again.
            ContractAction.CancelLoadContract -> navController.navigateToPath("..")

            is ContractAction.RetryLaunchLink -> {
                // The error is cleared before the replay, so a second failure sets a fresh
                // LaunchLinkFailed. For example, a failed ClickDevicePurchase is stored; its retry
                // calls onEvent(ClickDevicePurchase) again, which re-reads devicePurchaseUrl and
                // calls navigateToUrl once more.
                error.value = null
                onEvent(event.openLinkEvent)
            }

            // Cancelling a link failure only hides the dialog; the user stays on this screen.
            ContractAction.CancelLaunchLink -> error.value = null

            ContractAction.ClickBills -> navController.navigateToPath("bills")

            ContractAction.ClickConnectionData -> navController.navigateToPath("connection_data")

            ContractAction.ClickRouterSetup -> navController.navigateToPath("router_setup")

            ContractAction.ClickDatapasses -> navController.navigateToPath("data_passes")

            ContractAction.ClickMyContract -> navController.navigateToPath("my_contract")

            ContractAction.ClickOptions -> navController.navigateToPath("options")

            ContractAction.ClickProductChange -> navController.navigateToPath("start_product_change")

            is ContractAction.ClickDevicePurchase -> navigateToUrl(
                link = devicePurchaseUrl.value,
                event = event,
                title = devicePurchaseTitle,
                displayFullscreen = true
            )

            is ContractAction.ClickInstallmentPlans -> navigateToUrl(
                link = installmentPlansUrl.value,
                event = event,
                title = installmentPlansTitle,
                displayFullscreen = false
            )

            is ContractAction.ClickProlongContract -> navigateToUrl(
                link = prolongContractUrl.value,
                event = event,
                title = prolongContractTitle,
                displayFullscreen = true
            )

            is ContractAction.ClickBookPartnerCard -> navigateToUrl(
                link = partnerCardUrl.value,
                event = event,
                title = partnerCardTitle,
                displayFullscreen = false
            )

            is ContractAction.ClickThirdPartyLockCard -> {
                // This link is read straight from the current contract and does not go through
                // navigateToUrl. It sets no loading flag and shows no error dialog, and a null
                // link does nothing.
                selectedContract.value?.links?.thirdPartyUnlock
                    ?.let {
                        linkHelper.openLinkInWebView(it)
                    }
            }

            // Goes to the same destination as ClickSimCardOverview, but adds a Bundle with that
            // boolean argument set to true.
            ContractAction.ClickPinPukOverview -> navController.navigateToPath("sim_card_overview_list",
                Bundle().apply { putBoolean("ARGUMENT_IGNORE_MULTISIM_BOOKING_POSSIBLE", true) }
            )

            ContractAction.ClickSimCardOverview -> navController.navigateToPath("sim_card_overview_list")

            ContractAction.ClickTopUp -> navController.navigateToPath("topup")
        }
    }


    /**
     * Errors that are shown to the user as dialogs.
     */
    sealed class ErrorState {

        /**
         * The contract could not be loaded
         */
        data object LoadContractFailed : ErrorState()

        /**
         * The link could not be launched
         */
        data class LaunchLinkFailed(
            val openLinkEvent: ContractAction.ContextAction
        ) : ErrorState()
    }
}
