/*
 * Drives a product change configurator: it loads the details of one product for the current
 * contract, preselects options, extra SIMs and a telephony choice, and folds all choices into one
 * UI state. Loaded data and selections are flows kept in the SavedStateHandle. Derived flows such
 * as currentProduct and selectedOptions are merged by combineStates into uiState, so any change to
 * a selection updates it. View events go through handleEvent, which toggles selections, opens
 * dialogs or the product information download, or checks the option groups before navigating on
 * with the choices in a Bundle. fetchProductDetailAndHandlePreSelection must run first, since
 * every derived value starts from productDetailState.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.BankAccountLockedReason
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.download.DownloadAndShowFileRepository
import de.talvovio.meincongstar.core.models.paymentaccount.PaymentAccountRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates as combineStates12
import de.talvovio.meincongstar.core.util.combineStates as combineStates2
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.productchange.data.OrderDetails as ProductChangeData
import de.talvovio.meincongstar.features.productchange.data.ProductChangeRepository
import de.talvovio.meincongstar.features.productchange.data.TotalPrice
import de.talvovio.penny.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DialogAction
import obfuscated.DialogButton
import obfuscated.DiscountFormatter
import obfuscated.Footnote
import javax.inject.Inject as Inject2
import obfuscated.OutdatedDataHelper
import obfuscated.ProductTrackingHelper
import androidx.lifecycle.viewModelScope
import java.util.ArrayList

internal class ProductChangeConfiguratorViewModel @Inject2 constructor(
    private val productChangeRepository: ProductChangeRepository,
    private val paymentAccountRepository: PaymentAccountRepository,
    savedStateHandle: SavedStateHandle,
    val navController: NavController,
    private val downloadAndShowFileRepository: DownloadAndShowFileRepository,
    private val resources: Resources,
    private val tracking: Tracking,
    private val productChangeTrackingHelper: ProductTrackingHelper,
    val outdatedDataHelper: OutdatedDataHelper,
    customerRepository: CustomerRepository,
) : BaseViewModel() {
    /**
     * Holds the last product information download, so a new click can cancel the previous one
     * before it starts its own.
     */
    private var pibDownloadJob: Job? = null
    private var isSubmitting = false

    private val _dialogState = MutableStateFlow<DialogState?>(null)
    /**
     * A one-off UI event for the screen; openPibLink puts a ShowErrorToast here when its action
     * fails.
     */
    val toastState = MutableStateFlow<UiEvent>(UiEvent.None)
    /**
     * Passed to createActionWithProgress as the progress flag; while it is true and no explicit
     * dialog is set, uiState shows DialogState.Empty.
     */
    private val isLoading = MutableStateFlow(false)
    private val showUnavailableState = MutableStateFlow(false)
    /**
     * Set by continueOrder to whether a group lacks selections; only while it is true does uiState
     * fill in the option group error texts.
     */
    private val isFlexLoading = MutableStateFlow(false)
    /**
     * Set true once pre-selection finished and false when loading fails; uiState exposes it as
     * showTooltip.
     */
    val isPreSelectionDone = MutableStateFlow(false)

    /**
     * Both detail flows are keyed in the SavedStateHandle and seeded from the repository's current
     * state; continueOrder passes them on under the same keys.
     */
    val productsState = savedStateHandle.getMutableStateFlow(
        key = "productsData",
        initialValue = productChangeRepository.productChangeState.value
    )
    private val productDetailState = savedStateHandle.getMutableStateFlow(
        key = "productDetailData",
        initialValue = productChangeRepository.productDetailState.value,
    )

    private val currentContract = productsState.mapState { it?.currentContract }
    private val multiSim = productDetailState.mapState { it?.multiSim }

    /**
     * Navigation arguments read once; a null productId makes
     * fetchProductDetailAndHandlePreSelection pop back instead of loading.
     */
    private val productId: String? = savedStateHandle["productId"]
    private val partnerProductId: String? = savedStateHandle["partnerProductId"]
    private val isDeepLink: Boolean? = savedStateHandle["isDeepLink"]
    private val optionIds: ArrayList<String>? = savedStateHandle["optionIds"]
    /**
     * The set of chosen option ids, changed only through toggleOption; a Set keeps an id from
     * being counted twice.
     */
    private val selectedFlexOptionIds = savedStateHandle.getMutableStateFlow(
        key = "selectedFlexProductOptionIds", initialValue = emptySet<String>()
    )
    private val selectedAdditionalSims = savedStateHandle.getMutableStateFlow<List<ProductChangeData.AdditionalSim>>(
        key = "selectedAdditionalSims", emptyList()
    )
    private val isFlexSelected = savedStateHandle.getMutableStateFlow(
        key = "isFlexSelected", initialValue = false
    )
    private val scrollPosition = savedStateHandle.getMutableStateFlow(
        key = "scrollPosition", initialValue = DEFAULT_INDEX
    )
    /**
     * The string "0" is the starting choice here and the fallback when the loaded details carry no
     * telephony option id.
     */
    private val selectedTelephonyAndSmsOptionId = savedStateHandle.getMutableStateFlow(
        key = "selectedTelephonyAndSmsOptionId", initialValue = "0"
    )
    private val paymentInformation = productDetailState.mapState { it?.paymentInformation }

    /**
     * Picks which of the two loaded variants is shown. Example: when the current contract is flex
     * and isFlex is false, previousProduct is used, which may be null; when it is not flex and
     * isFlex is true, previousProduct is used, falling back to product when that is null.
     */
    private val currentProduct = combineStates2(
        isFlexSelected,
        productDetailState
    ) { isFlex, product ->
        if (product?.isCurrentContractFlex == true) {
            if (isFlex) {
                product
            } else {
                product.previousProduct
            }
        } else {
            if (isFlex) {
                product?.previousProduct ?: product
            } else {
                product
            }
        }
    }

    /**
     * Flattens the option groups of the shown variant into one list of selectable options, so
     * switching the flex flag also switches the options.
     */
    private val allBookableOptions = currentProduct.mapState { details ->
        details
            ?.productOptions
            ?.flatMap { it.options }
    }

    /**
     * Keeps only the options whose id is in the chosen set; ids of options that the shown variant
     * lacks are dropped here but stay in selectedFlexOptionIds.
     */
    private val selectedOptions = combineStates2(
        allBookableOptions,
        selectedFlexOptionIds
    )
    { options, selectedIds ->
        options?.filter { selectedIds.contains(it.id) }
    }

    /**
     * An explicit dialog state always wins. Otherwise the first match is used: loading gives
     * Empty, an unavailable product gives the error dialog, a loaded product gives Hidden, and
     * Content remains only when there is no product.
     */
    internal val uiState = combineStates12(
        isLoading,
        _dialogState,
        showUnavailableState,
        selectedOptions,
        scrollPosition,
        currentContract,
        selectedAdditionalSims,
        isFlexSelected,
        selectedTelephonyAndSmsOptionId,
        isPreSelectionDone,
        isFlexLoading,
        currentProduct
    ) { isLoading,
        dialogState,
        showUnavailable,
        selectedOptions,
        scrollPosition,
        currentContract,
        selectedAdditionalSims,
        isFlexSelected,
        selectedTelephonyOptionGroupId,
        isPreSelectionDone,
        isFlexLoading,
        currentProduct ->

        val finalState = dialogState ?: when {
            isLoading -> {
                DialogState.Empty
            }
            showUnavailable -> {
                DialogState.ErrorDialog(
                    isUnavailable = true,
                    onDismiss = DialogAction(ProductChangeConfiguratorAction.OnDismiss)
                )
            }
            currentProduct != null -> {
                DialogState.Hidden
            }
            else -> {
                DialogState.Content
            }
        }
        ProductChangeConfiguratorUiState(
            dialogState = finalState,
            scrollPosition = scrollPosition,
            showTooltip = isPreSelectionDone,
            productDataState = if (currentProduct != null) {
                // The total is built from the shown variant's price and footnotes plus the chosen
                // options and extra SIMs.
                val total = TotalPrice(
                    durationLabel = currentProduct.totalPrice.durationLabel,
                    totalPrice = currentProduct.totalPrice,
                    options = currentProduct.productFootnotes,
                    rows = selectedOptions ?: emptyList(),
                    multiSim = selectedAdditionalSims
                )
                ProductChangeConfiguratorUiState.ProductDataState(
                    productDetails = currentProduct,
                    selectedOptions = selectedOptions?.map { it.id } ?: emptyList(),
                    additionalSims = selectedAdditionalSims,
                    selectedFlexOptionId = if (isFlexSelected) "1" else "0",
                    selectedTelephonyAndSmsOptionId = selectedTelephonyOptionGroupId,
                    totalPrice = total,
                    isFlexContract = currentContract?.isFlex == true,
                    dataDownloadCapError = currentProduct.dataOptionsError.sanitizeOptionError(
                        isFlexLoading
                    ),
                    errorSectionTelephonyAndSms = currentProduct.optionsError.sanitizeOptionError(
                        isFlexLoading
                    ),
                    blockedOptionGroupError = currentProduct.aboOptionsError.sanitizeOptionError(
                        isFlexLoading
                    ),
                    isPaymentInfoMissing = isPaymentInfoMissing(),
                )
            } else {
                null
            }
        )
    }

    /**
     * Returns the error text for the first group in the list that has fewer selections than its
     * minimum, or null when the flag is false or every group is satisfied.
     */
    private fun List<ProductChangeData.ProductOption>?.sanitizeOptionError(isDataOptionGroups: Boolean) =
        if (isDataOptionGroups) {
            findUnsatisfiedOptionGroup(this)?.let {
                // The label is chosen by the ordinal of the group's OptionGroupType
                val typeLabel = when (it.type.ordinal) {
                    3, 8 -> resources.getString(R.string.option_group_label_error_data)
                    7, 10 -> resources.getString(R.string.option_group_label_error_abo)
                    else -> resources.getString(R.string.option_group_label_error_product)
                }
                // The group label is put into the shared configurator error text as its format
                // argument.
                resources.getString(R.string.product_change_option_configurator_error, typeLabel)
            }
        } else {
            null
        }

    fun fetchProductDetailAndHandlePreSelection() {
        if (productId == null) {
            navController.popBackStack()
            return
        }
        // The block runs under the isLoading progress flag; a throw inside it, such as the missing
        // contract, reaches the onError handler set below.
        createActionWithProgress(isLoading) {
            coroutineScope {
                // Clears an earlier error dialog, so a retry shows the loading state instead of
                // the old dialog.
                _dialogState.value = null

                // Find contract for current product details
                val contract = currentContract.value
                    ?: throw IllegalArgumentException("Contract not found")

                // Payment information is only loaded for pre-paid contracts whose listed products contain the product
                val paymentInformationJob = if (contract.productType == ProductType.PRE_PAID &&
                    productsState.value?.products?.any { it.id == productId } == true
                ) {
                    async {
                        paymentAccountRepository.getPaymentInformation()
                    }
                } else {
                    null
                }
                // Awaited before the detail request starts, because fetchProductDetail needs the
                // payment information as an argument; when no job was started it is passed as
                // null.
                val paymentInformation = paymentInformationJob?.await()

                val productDetailDataJob = async {
                    productChangeRepository.fetchProductDetail(
                        productId,
                        partnerProductId,
                        optionIds,
                        isDeepLink ?: false,
                        contract.isFlex,
                        paymentInformation
                    )
                }
                productDetailState.value = productDetailDataJob.await()
                // Without a pre-selection flag in the details, the variant with a minimum term is
                // chosen.
                isFlexSelected.value = productDetailState.value?.isFlexPreSelected ?: false

                // This must run after productDetailState is set, because allBookableOptions
                // derives from it. The options come from the variant picked by the flex flag
                // set above, the one that is shown.
                allBookableOptions.value?.forEach { option ->
                    if (option.isPreSelected || (optionIds ?: emptyList()).contains(option.id)) {
                        // toggleOption flips the selection, so an id already in the saved set is
                        // removed again unless its group is required.
                        toggleOption(option)
                    }
                }
                multiSim.value?.let { sims ->
                    sims.simOptions?.forEach {
                        // Each SIM option of the multi SIM offer is toggled in;
                        // toggleAdditionalSim skips a second SIM with the same option id.
                        toggleAdditionalSim(ProductChangeData.AdditionalSim(sims, it))
                    }
                }
                selectedTelephonyAndSmsOptionId.value =
                    productDetailState.value?.telephonyAndSmsOptionId ?: "0"
                // Set last, after all selections, so the tooltip only shows for a finished
                // pre-selection.
                isPreSelectionDone.value = true
                trackProductView()
            }
        }.apply {
            // Failures do not use the generic error dialog; they set a dialog whose buttons send
            // OnLoadRetryClick and OnLoadCancelClick back through handleEvent.
            onError = {
                isPreSelectionDone.value = false
                AppLogger.error(it, "Error while starting product change")

                _dialogState.value = DialogState.ErrorDialogState(
                    message = R.string.error_dialog_message,
                    primaryButton = DialogButton(
                        onClick = ProductChangeConfiguratorAction.OnLoadRetryClick
                    ),
                    secondaryButton = DialogButton(
                        onClick = ProductChangeConfiguratorAction.OnLoadCancelClick
                    ),
                )
            }
        }.launch(viewModelScope, showErrorDialog = false)
    }

    /**
     * Returns the first group whose minSelection is above zero and not reached by the selected
     * options with that group id. Example: minSelection 2 with one selected option is returned;
     * minSelection 0 never is.
     */
    private fun findUnsatisfiedOptionGroup(options: List<ProductChangeData.ProductOption>?) =
        options?.firstOrNull { optionGroup ->
            val minRequired = optionGroup.minSelection
            val selectedCount = selectedOptions.value?.filter {
                it.groupId == optionGroup.id
            }?.size ?: 0
            minRequired > 0 && selectedCount < minRequired
        }

    private fun findOptionGroup(optionId: String): ProductChangeData.ProductOption? {
        // Looks the group up in the loaded details rather than in the shown variant, so a group
        // only in the other variant is not found.
        return productDetailState.value?.productOptions?.find {
            it.id == optionId
        }
    }

    /**
     * Only a change from a pre-paid contract to a product that is not pre-paid can need bank
     * details. Example: an empty IBAN and no account holder give true; either one present gives
     * false.
     */
    private fun isPaymentInfoMissing(): Boolean {
        if (currentContract.value?.productType == ProductType.PRE_PAID
            && productDetailState.value?.productType != ProductType.PRE_PAID
        ) {
            val bankAccount = paymentInformation.value?.bankAccount

            return bankAccount?.iban.isNullOrEmpty() && paymentInformation.value?.accountHolder == null
        }

        return false
    }

    private fun isPaymentLockedFor(lockedReason: BankAccountLockedReason): Boolean {
        if (isPaymentInfoMissing()) {
            if (paymentInformation.value?.bankAccount?.lockedReason == lockedReason) {
                return true
            }
        }

        return false
    }

    private fun showFullScreenDialog(footnotes: List<Footnote>) {
        // first() throws on an empty list, so handleEvent only calls this when the footnotes are
        // not empty.
        val title = currentProduct.value?.productFootnotes?.first()?.title
        val arguments = Bundle()
        arguments.putString("fullscreen dialog title", title)
        arguments.putString(
            "fullscreen dialog content", DiscountFormatter.format(
                footnotes = footnotes,
                withDetailedText = false
            )
        )
        // The dialog receives a view event built from "fussnote", the title or "_" when there is
        // none, and the ids already tracked.
        arguments.putParcelable(
            "fullscreen dialog tracked view event", Tracking.ViewEvent(
                listOf("fussnote", title ?: "_") + tracking.trackedIds
            )
        )
        navController.navigateToPath("full_screen_dialog", arguments)
    }

    private fun toggleAdditionalSim(additionalSim: ProductChangeData.AdditionalSim) {
        val currentSims = selectedAdditionalSims.value.toMutableList()

        // Equal SIMs are removed, which makes a repeated call a toggle.
        if (currentSims.contains(additionalSim)) {
            currentSims.remove(additionalSim)
        } else {
            val hasSimWithNumberSource = currentSims.any {
                it.simOption.id == additionalSim.simOption.id
            }

            // A new SIM is only added when no chosen SIM has the same option id, so each option id
            // appears at most once.
            if (!hasSimWithNumberSource) {
                currentSims.add(additionalSim)
            }
        }

        selectedAdditionalSims.value = currentSims
    }

    private fun toggleOption(option: ProductChangeData.ProductOption.OptionSelection) {
        val currentOptions = selectedFlexOptionIds.value.toMutableSet()
        val isAdding = !currentOptions.contains(option.id)
        val groupId = option.groupId
        val optionId = option.id

        if (isAdding) {
            // Adding always succeeds, even when the group is not found in the loaded details.
            currentOptions.add(option.id)

            findOptionGroup(groupId)?.run {
                // Single choice group: the other options of the group get deselected
                if (this.maxSelection == 1) {
                    val otherOptionIds = this.options
                        .map { it.id }
                        .minus(optionId)
                    currentOptions.removeAll(otherOptionIds.toSet())
                }
            }

            selectedFlexOptionIds.value = currentOptions
        } else {
            findOptionGroup(groupId)?.run {
                // A chosen option can only be removed when its group is found and not required;
                // otherwise the set stays unchanged.
                if (!this.isRequired) {
                    currentOptions.remove(optionId)
                    selectedFlexOptionIds.value = currentOptions
                }
            }
        }
    }

    private fun openPibLink(url: String) {
        createActionWithProgress(isLoading) {
            coroutineScope {
                // The click is tracked before the download, so it is counted even when the
                // download fails.
                tracking.trackEvent(
                    "weblink_clicked",
                    "weblink_produktinformationsblatt",
                    listOf(url),
                    TrackingEventType.Action
                )
                // coroutineScope waits for this child, so the progress flag stays on until the
                // download ends.
                pibDownloadJob?.cancel()
                pibDownloadJob = async {
                    downloadAndShowFileRepository.downloadAndShowFile(url, "pib.pdf")
                }
            }
        }.apply {
            // The toast shows the failure's message, or the default error text when it has none.
            onError = {
                toastState.value = UiEvent.ShowErrorToast(
                    it.message ?: resources.getString(R.string.default_error_msg)
                )
            }
        }.launch(viewModelScope, showErrorDialog = false)
    }

    fun trackProductView() {
        with(currentProduct.value) {
            val productName = this?.productName ?: "_"
            val productId = this?.productId ?: "_"
            // The partner card value in tracking comes from the contract, not from the product.
            val isFlexivert = currentContract.value?.isPartnerCard == true
            val productType = this?.productType ?: ProductType.UNKNOWN
            val isSimOnly = isFlexSelected.value
            val marketPremium = this?.totalPrice?.monthlyPrice ?: 0.0
            productChangeTrackingHelper.tracking.trackView(
                trackedIds = listOf(
                    "vertrag", "tarifwechsel", "konfigurator", productName
                ),
                productsToTrack = mapOf(
                    "product_status" to "view",
                    "product_id" to listOf(productId),
                    "product_business_case" to listOf("bk_tw"),
                    "product_partnercard" to listOf(if (isFlexivert) "1" else "0"),
                    "product_category" to listOf(
                        ProductTrackingHelper.productTypeLabel(productName, productType)
                    ),
                    "product_cluster" to listOf("mobilfunk"),
                    "product_name" to listOf(productName),
                    "product_quantity" to listOf(1),
                    "product_duration" to listOf(
                        if (isSimOnly || productType == ProductType.PRE_PAID) {
                            // Without a minimum term or for pre-paid the duration is one month,
                            // otherwise 24.
                            1
                        } else {
                            24
                        }
                    ),
                    "product_offer_price" to listOf(
                        if (isSimOnly || productType == ProductType.PRE_PAID) {
                            marketPremium
                        } else {
                            // The offer price covers the whole term. Example: a monthly price of
                            // 10.0 gives 240.0 with a minimum term and 10.0 without one.
                            marketPremium * 24
                        }
                    ),
                    "product_monthly_price" to listOf(marketPremium),
                    "product_onetime_price" to listOf(0.0)
                )
            )
        }
    }

    /**
     * Every event of the view and of its dialogs lands here.
     */
    fun handleEvent(event: ConfiguratorEvent) {
        when (event) {
            is ConfiguratorEvent.OnTelephonyAndSmsOptionSelect ->
                selectedTelephonyAndSmsOptionId.value = event.durationOption.id
            // Row "1" is the variant without a minimum term, row "0" the one with it.
            is ConfiguratorEvent.OnTerminationOptionSelect ->
                isFlexSelected.value = event.durationOption.id == "1"
            // Resets the scroll position to the top after the view has handled the scroll request.
            ConfiguratorEvent.ClearScrollToTop -> scrollPosition.value = DEFAULT_INDEX
            ConfiguratorEvent.OnOkClick -> _dialogState.value = null
            ConfiguratorEvent.OnOrderButtonClick -> continueOrder()
            // Retrying reruns the whole load and pre-selection.
            ConfiguratorEvent.OnLoadRetryClick -> fetchProductDetailAndHandlePreSelection()
            ConfiguratorEvent.OnLoadCancelClick, ConfiguratorEvent.OnDismiss -> navController.popBackStack()
            is ConfiguratorEvent.OnOptionSelect -> toggleOption(event.option)
            is ConfiguratorEvent.OnMultiSimSelect -> toggleAdditionalSim(event.additionalSim)
            is ConfiguratorEvent.OnPibClick -> event.pibLink?.let { openPibLink(it) }
            is ConfiguratorEvent.OnDetailClick -> showDetailDialog(event.detailData)
            is ConfiguratorEvent.OnScroll -> scrollPosition.value = event.position
            // Nothing on this screen sends it.
            ConfiguratorEvent.OnContactTalvovioClick -> Unit
            // The dialog is titled with the first footnote, so it opens only when there is one.
            ConfiguratorEvent.OnProductFootnoteClick, ConfiguratorEvent.OnTotalPriceFootnoteClick ->
                currentProduct.value?.productFootnotes?.takeIf { it.isNotEmpty() }?.let { showFullScreenDialog(it) }
        }
    }

    /**
     * Shows the errors of the option groups that lack a selection; without such a group it goes on
     * to the bank account when the product needs one that is missing, else to the shopping cart,
     * with the choices made here.
     */
    private fun continueOrder() {
        val product = currentProduct.value ?: return
        // Also switches on the error texts in uiState, so the screen shows which groups still need
        // a choice.
        isFlexLoading.value = findUnsatisfiedOptionGroup(product.productOptions) != null
        if (isFlexLoading.value) return
        val arguments = Bundle().apply {
            putString("productName", product.productName)
            putBoolean("isFlexSelected", isFlexSelected.value)
            putStringArrayList("selectedOptionIds", ArrayList(selectedFlexOptionIds.value))
            putParcelableArrayList("selectedAdditionalSims", ArrayList(selectedAdditionalSims.value))
            // The loaded details and product list are passed along, not the shown variant; the
            // flex flag tells the next screen which one was chosen.
            putParcelable("productDetailData", productDetailState.value)
            putParcelable("productsData", productsState.value)
        }
        // Bank details that are missing send the order to the bank account step before the
        // shopping cart.
        val route = if (isPaymentInfoMissing()) "product_change_bank_account" else "product_change_shopping_cart"
        navController.navigateToPath(route, arguments)
    }

    /** Shows the title, text and discounts of an option or of the extra SIMs in the full screen dialog. */
    private fun showDetailDialog(detailData: ProductDetailData) {
        val arguments = Bundle()
        arguments.putString("fullscreen dialog title", detailData.title)
        arguments.putString(
            "fullscreen dialog content",
            detailData.subtitle.orEmpty() + DiscountFormatter.format(
                footnotes = detailData.discountItems,
                withDetailedText = true
            )
        )
        navController.navigateToPath("full_screen_dialog", arguments)
    }

    /**
     * Events for the screen that are not part of uiState; None is the idle value of toastState.
     */
    sealed class UiEvent {
        data class ShowErrorToast(
            val message: String,
            val index: Int = -1
        ) : UiEvent()

        data class ContactTalvovio(val url: String) : UiEvent()
        data object None : UiEvent()
    }

    companion object {
        /**
         * Both the starting and the reset value of scrollPosition.
         */
        const val DEFAULT_INDEX = 0
    }
}
