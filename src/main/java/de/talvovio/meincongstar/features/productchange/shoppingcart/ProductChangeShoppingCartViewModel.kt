/*
 * Backs the shopping-cart step of a product change. It keeps the chosen product, options and
 * additional SIMs in saved state, and from them derives prices, promotions, hints and one
 * ShoppingCartUiState. Product details and contract data start from ProductChangeRepository and
 * live in the SavedStateHandle, and every derived value is a StateFlow built with mapState or
 * combineStates, so a changed selection flows through selectedOptions and totalPrice into uiState.
 * handleEvent is the entry point for UI actions: it sets a flow, starts a progress-wrapped
 * coroutine for the document download (showVVI) or the order (submitProductChange), or navigates.
 * Both coroutines share isLoading, loadingMessage and errorDialog, and their failures become error
 * dialogs whose buttons send actions back into handleEvent.
 */
package de.talvovio.meincongstar.features.productchange.shoppingcart

import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.tracking.AnalyticsTracker
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.DialogState.ErrorDialogState
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.MutableDelegateStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.combineStates2 as combineStates
import de.talvovio.meincongstar.core.util.combineStates3 as combineStates
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import de.talvovio.meincongstar.features.productchange.data.ProductChangeRepository
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import de.talvovio.meincongstar.features.productchange.data.TotalPrice
import de.talvovio.meincongstar.features.productchange.data.mars.BankAccountProductChange
import de.talvovio.meincongstar.features.productchange.data.mars.ProductDetailDto.MultiSim
import de.talvovio.meincongstar.features.productchange.data.mars.ProductChangeRequest
import de.talvovio.meincongstar.features.productchange.shoppingcart.ShoppingCartAction
import de.talvovio.meincongstar.features.productchange.shoppingcart.ShoppingCartUiState
import de.talvovio.meincongstar.features.productchange.shoppingcart.ShoppingCartUiState.ShoppingCartData
import de.talvovio.penny.R
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DateFormatter
import obfuscated.DialogButton
import obfuscated.ErrorParser
import obfuscated.Inject
import obfuscated.BankAccountData
import obfuscated.Price as Money
import obfuscated.NavigateToPath
import obfuscated.NavDirections
import obfuscated.EmptyNode
import obfuscated.then
import obfuscated.OutdatedDataHelper
import obfuscated.ProductTrackingHelper
import obfuscated.StringHasher
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.util.UUID
import retrofit2.HttpException
import java.io.IOException

/**
 * navController is used here for the back-stack moves after a successful order and when the flow
 * is finished; outdatedDataHelper is only exposed.
 */
internal class ProductChangeShoppingCartViewModel @Inject constructor(
    private val productChangeRepository: ProductChangeRepository,
    savedStateHandle: SavedStateHandle,
    private val systemDataStore: SystemDataStore,
    private val stringHasher: StringHasher,
    private val resources: Resources,
    val outdatedDataHelper: OutdatedDataHelper,
    val navController: NavController,
    private val productChangeTrackingHelper: ProductTrackingHelper
) : BaseViewModel() {

    private companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Holds the position last reported by ShoppingCartAction.OnScroll and is passed to the UI
     * state as step.
     */
    private val stepIndex = MutableStateFlow(INITIAL_INDEX)
    /**
     * Set by the terms, withdrawal and privacy actions; nothing in this class resets it to None.
     */
    val navigationEvent = MutableStateFlow<NavigationEvent>(NavigationEvent.None)

    sealed class NavigationEvent {
        data object NavigateToPrivacy : NavigationEvent()
        data object OpenTermsAndPolicy : NavigationEvent()
        data object OpenWithdrawal : NavigationEvent()
        data object None : NavigationEvent()
    }

    /**
     * Only the latest document download is kept: showVVI cancels the previous job before starting
     * a new one, and OnCancelClick cancels it directly.
     */
    private var downloadJob: Job? = null

    /**
     * Saved under "productDetailData", with the repository's current product detail as the initial
     * value, so the cart can be rebuilt from saved state.
     */
    private val productDetailState = savedStateHandle.getMutableStateFlow<OrderDetails?>(
        "productDetailData",
        productChangeRepository.productDetailState.value
    )

    /**
     * false means the classic product change; currentProduct uses this flag to pick between a
     * product and its successor.
     */
    private val flexSelected =
        savedStateHandle.getMutableStateFlow("isFlexSelected", false)

    /**
     * The whole product-change state is saved under "productsData", but only its contract is kept
     * here; it is null when there is no state.
     */
    private val currentContract =
        savedStateHandle.getMutableStateFlow(
            "productsData",
            productChangeRepository.productChangeState.value
        ).mapState { it?.contract }


    /**
     * Flattens every option group into one list of items, which is empty while no product detail
     * is present.
     */
    private val options =
        productDetailState.mapState { it?.options?.flatMap { it.items } ?: emptyList() }

    val selectedOptionIds = savedStateHandle.getMutableStateFlow(
        "selectedOptionIds",
        emptyList<String>()
    )

    val selectedAdditionalSims =
        savedStateHandle.getMutableStateFlow(
            "selectedAdditionalSims",
            emptyList<OrderDetails.AdditionalSim>()
        )

    /**
     * Keeps the order of options, not of selectedOptionIds, and lists each option once even if its
     * id appears twice in the selection.
     */
    val selectedOptions =
        selectedOptionIds.combineStates(
            options
        ) { selectedOptionIds, options ->
            options.filter { selectedOptionIds.contains(it.id) }
        }

    private val isLoading = MutableStateFlow(false)
    private val loadingMessage = MutableStateFlow<String?>(null)
    private val errorDialog = MutableStateFlow<ErrorDialogState?>(null)
    /**
     * One id per ViewModel instance, so every order retry sends the same conversationId to the
     * repository and to the success tracking.
     */
    private val conversationId = UUID.randomUUID().toString()
    private val optionPromotions =
        selectedOptions.mapState { it.flatMap { it.price?.promotions ?: emptyList() } }
    /**
     * Bank data entered earlier in the flow; when it is present, an order carries it as
     * BankAccountProductChange with null IBAN or BIC replaced by empty strings.
     */
    val configuratorData: MutableDelegateStateFlow<BankAccountData?> =
        savedStateHandle.getMutableStateFlow("product change configurator data", null)
    /**
     * Product-level promotions come first, followed by the promotions of each selected option's
     * price; their non-null ids are sent with the document download.
     */
    val promotions = productDetailState.mapState { it?.price?.promotions ?: emptyList() }
        .combineStates(optionPromotions) { productPromotions, optionPromotions ->
            buildList {
                addAll(productPromotions)
                addAll(optionPromotions)
            }
        }

    /**
     * Example traces: a current (flex) product with the flag off yields its successor, which may
     * be null; the same product with the flag on yields itself; a non-current product with the
     * flag on yields its successor, or itself when there is none; every other case, including null
     * data, yields data unchanged.
     */
    val currentProduct = flexSelected.combineStates(
        productDetailState
    ) { isFlexSelected, data ->
        when {
            // Klassischer Product Change, kein Flex ausgewählt
            data?.isCurrent == true && !isFlexSelected -> data
                .successor
            // Aktuelles Vertrags-Produkt, Product Flex gewählt
            data?.isCurrent == true && isFlexSelected -> data
            // Der User hat Flex selektiert
            isFlexSelected && data != null -> data.successor ?: data
            // Auswahl vom Klassischen Product Change
            else -> data
        }
    }

    /**
     * Chosen once, when the ViewModel is created, from the contract at that moment; later contract
     * changes do not switch the hint text.
     */
    private val startDateHintRes =
        if (currentContract.value?.productType == ProductType.PRE_PAID) R.string.product_change_shopping_cart_start_date_hint_prepaid
        else R.string.product_change_shopping_cart_start_date_hint

    /**
     * Formats the chosen hint with the current product's start date, passing null when there is no
     * product.
     */
    private val legalHint =
        currentProduct.mapState {
            resources.getString(
                startDateHintRes,
                it?.startDate
            )
        }

    private val terminationRequestedHint = currentProduct.mapState { it?.terminationRequestedHint }

    /**
     * Recomputed whenever the product, the selected options or the selected SIMs change; missing
     * price data becomes an empty label and an empty fallback list.
     */
    private val totalPrice = currentProduct.combineStates(
        selectedOptions,
        selectedAdditionalSims
    ) { currentProduct, selectedOptions, selectedAdditionalSims ->
        TotalPrice(
            currentProduct?.price?.oldPrice,
            currentProduct?.price?.durationLabel ?: "",
            currentProduct?.price,
            currentProduct?.fallbackList ?: emptyList(),
            selectedOptions,
            selectedAdditionalSims
        )
    }

    /**
     * The dialog is chosen in this order: a pending error dialog, then a loading dialog with the
     * optional message, then hidden when a product exists, and otherwise the empty state. The cart
     * rows list the additional SIMs first and the selected options after them.
     */
    val uiState = combineStates(
        stepIndex,
        selectedOptions,
        selectedAdditionalSims,
        currentProduct,
        isLoading,
        loadingMessage,
        errorDialog,
        legalHint,
        totalPrice,
        terminationRequestedHint
    ) { stepIndex, selectedOptions, selectedAdditionalSim, currentProduct, isLoading, loadingMessage,
        errorDialog, legalHint, totalPrice, terminationRequestedHint ->

        ShoppingCartUiState(
            dialogState = errorDialog ?: if (isLoading) {
                DialogState.ContentState(
                    loadingMessage
                )
            } else if (currentProduct != null) {
                DialogState.DialogHidden
            } else {
                DialogState.EmptyState
            },
            step = stepIndex,
            legalTariffPromotions = ShoppingCartData(
                description = currentProduct?.name ?: "",
                legalPromotions = currentProduct?.promotions?.map { it.title } ?: emptyList(),
                featuredPrice = currentProduct?.price,
                selectableOptionName = ""
            ),
            data = selectedAdditionalSim.map {
                ShoppingCartData(
                    description = it.simCard.iccid,
                    legalPromotions = it.simOption.promotions?.map { it.title } ?: emptyList(),
                    featuredPrice = it.simOption.price,
                    selectableOptionName = it.simOption.name,
                )
            } + selectedOptions.map { selection ->
                ShoppingCartData(
                    description = selection.name,
                    legalPromotions = selection.promotions.map { it.title },
                    featuredPrice = selection.price,
                    selectableOptionName = productDetailState.value?.options
                        ?.firstOrNull { group -> group.items.any { it.id == selection.optionId } }
                        ?.title ?: "",
                )
            },
            totalPrice = totalPrice,
            legalStartDateText = legalHint,
            terminationRequestedHint = terminationRequestedHint
        )
    }

    /** The product is itself the flex variant: its partner carries the product's flex flag. */
    private val OrderDetails.isCurrent get() = partnerProduct?.isFlexProduct == true

    /**
     * Read-only aliases for the helper and for the contract and flex-flag flows.
     */
    val productTrackingHelper get() = productChangeTrackingHelper
    val contractInfo get() = currentContract
    val isWithoutMinimumTerm get() = flexSelected

    fun handleEvent(action: ShoppingCartAction) {
        when (action) {
            is ShoppingCartAction.OnScroll -> stepIndex.value = action.position
            ShoppingCartAction.OnDismiss -> errorDialog.value = null
            ShoppingCartAction.OnCancelClick -> downloadJob?.cancel()
            // Sends the selected options' product ids, the non-null promotion ids and the selected
            // SIMs; any failure goes to handleShowVviError.
            ShoppingCartAction.OnLinkClick, ShoppingCartAction.OnVviRetryClick -> createActionWithProgress(isLoading) {
                showVVI(
                    selectedOptions.value.map { it.productId },
                    promotions.value.mapNotNull { it.id },
                    selectedAdditionalSims.value.map { it.sim }
                )
            }.apply { onError = { handleShowVviError(it) } }.launchIn(viewModelScope)
            ShoppingCartAction.OnOrderButtonClick, ShoppingCartAction.OnOrderRetryClick -> {
                // Without a current product the click does nothing, and no progress state is set.
                val product = currentProduct.value ?: return
                // A bank account entered on the screen before goes with the order.
                val bankAccount = configuratorData.value?.let { BankAccountProductChange(it.iban.orEmpty(), it.bic.orEmpty()) }
                createActionWithProgress(isLoading) {
                    // The product is captured at click time, but the selections are read when the
                    // block runs.
                    submitProductChange(selectedOptions.value, product, selectedAdditionalSims.value, bankAccount, conversationId)
                }.apply { onError = { handleOrderError(it) } }.launchIn(viewModelScope)
            }
            ShoppingCartAction.OnTermsAndPolicyClick -> navigationEvent.value = NavigationEvent.OpenTermsAndPolicy
            ShoppingCartAction.OnOpenWithdrawalClick -> navigationEvent.value = NavigationEvent.OpenWithdrawal
            ShoppingCartAction.OnPrivacyClick -> navigationEvent.value = NavigationEvent.NavigateToPrivacy
            // Clears the error and moves to the entry just above the last "contract" route. With a
            // stack of home, contract, change and cart, that index is 1 + 1 = 2, so it navigates
            // to change. When the contract entry is on top, the lookup returns null and the stack
            // is popped. With no contract entry, indexOfLast gives -1, so the index is 0.
            ShoppingCartAction.FinishProductChangeFlow -> {
                errorDialog.value = null
                val stack = navController.getCurrentBackStack()
                stack.getOrNull(stack.indexOfLast { it.route == "contract" } + 1)
                    ?.let { navController.navigate(NavDirections(it)) } ?: navController.popBackStack()
            }
        }
    }

    private suspend fun submitProductChange(
        selectedOptions: List<OrderDetails.ProductOption.OptionSelection>,
        currentProduct: OrderDetails,
        additionalSims: List<OrderDetails.AdditionalSim>,
        newBankAccount: BankAccountProductChange?,
        conversationId: String
    ) {
        val repository = productChangeRepository
        // Shown in the loading dialog while isLoading is true, because uiState puts the message
        // into ContentState.
        loadingMessage.value =
            resources.getString(
                R.string.product_change_submitting_request_loading
            )

        // Clears any earlier error so that a retry does not show the old dialog on top of the
        // loading state.
        errorDialog.value = null
        val partnerCardProductId =
            selectedOptions.map { it.id }
                .toSet()

        // Each discount id is a promotion id, taken first from the product price and then from the
        // prices of selected option items. For example, product promotion p1 plus a selected item
        // whose price has promotion d2 gives ["p1", "d2"].
        val productChangeRequest = ProductChangeRequest(
            currentProduct.productId,
            optionIds = partnerCardProductId,
            discountIds = mapAdditionalSimCards(currentProduct.price)
                .plus(
                    currentProduct.options.map { it.items }
                        .flatten()
                        .filter {
                            partnerCardProductId.contains(it.id)
                        }
                        .map { it.price }
                        .map { mapAdditionalSimCards(it) }
                        .flatten()
                )
                .map { it.toString() },
            bankAccount = newBankAccount,
            additionalSimCards = additionalSims.map {
                MultiSim.AdditionalSimCard(
                    it.simCard.label,
                    it.simCard.iccid,
                    it.simCard.simType
                )
            }

        )
        // If this call throws, the lines after it are skipped, so nothing is tracked or navigated
        // and the error goes to the onError handler set in handleEvent.
        repository.changeProduct(
            conversationId, productChangeRequest
        )
        AnalyticsTracker.trackEvent("product_change_success")
        // Built from the ViewModel's current product flow rather than from the currentProduct
        // parameter, with today's date formatted by DateFormatter.
        val successorContract =
            this.currentProduct.value?.let {
                ProductChangeData.SuccessorContract(
                    it.name,
                    it.startDate,
                    DateFormatter.format(LocalDate.now()),
                    it.homeSpotActive,
                    it.productType
                )
            }
        val bundle =
            Bundle().apply {
                putParcelable("argumentSuccessorContract", successorContract)
                // The duration is 1 when the product is the current flex variant or prepaid, and
                // 24 otherwise. The contract number falls back to "_" and the name to an empty
                // string.
                val productChangeTrackingData = ProductTrackingHelper.ProductChangeTrackingData(
                    conversationId,
                    sourceProductType = currentContract.value?.productType ?: ProductType.UNKNOWN,
                    this@ProductChangeShoppingCartViewModel.currentProduct.value,
                    totalPrice.value.primaryPrice?.initialPrice?.toDouble(),
                    totalPrice.value.secondaryPrice?.initialPrice?.toDouble(),
                    currentContract.value?.contractNumber ?: "_",
                    currentContract.value?.contractName ?: "",
                    this@ProductChangeShoppingCartViewModel.selectedOptions.value,
                    selectedAdditionalSims.value,
                    currentContract.value?.isPartnerCard ?: false,
                    duration =
                        if (this@ProductChangeShoppingCartViewModel.currentProduct.value?.isCurrent == true || this@ProductChangeShoppingCartViewModel.currentProduct.value?.productType == ProductType.PRE_PAID) {
                            1
                        } else {
                            24
                        }
                )

                putParcelable(
                    "argumentProductChangeSuccessTrackingData",
                    productChangeTrackingData
                )

                // Inside this apply block, currentProduct is the function parameter, so the name
                // sent is that of the product that was ordered.
                putString("argumentProductName", currentProduct.name)
            }
        // Back to the contract screen: the change's screens above it leave the stack.
        val stack = navController.getCurrentBackStack()
        // The same lookup as in FinishProductChangeFlow. When it finds nothing, EmptyNode is used,
        // so only the confirmation path is navigated to.
        val firstAboveContract = stack.getOrNull(stack.indexOfLast { it.route == "contract" } + 1)
        navController.navigate(
            (firstAboveContract?.let { NavDirections(it) } ?: EmptyNode()).then(
                NavigateToPath("product_change_order_confirmation", bundle)
            )
        )
    }

    /**
     * Uses the parsed error text if there is one, and otherwise the generic error message.
     */
    private fun handleOrderError(e: Throwable) {
        AppLogger.logError(e, "failed to finish product change!")
        val errorResponse = ErrorParser.parseErrorResponse(e)

        val errorText = errorResponse?.getErrorText()
            ?: resources.getString(R.string.error_dialog_message)

        // This reads as (HTTP status 500 to 599) or IOException. Those cases get a retry button
        // plus the download button; every other error gets a single button that finishes the flow.
        val isServerException =
            e is retrofit2.HttpException && e.code() in 500..599 || e is IOException

        errorDialog.value = if (isServerException) {
            ErrorDialogState(
                message = errorText,
                positiveButton = DialogButton(
                    R.string.dialog_retry, ShoppingCartAction.OnOrderRetryClick
                ),
                negativeButton = DialogButton(
                    R.string.product_change_shopping_cart_vvi_button, ShoppingCartAction.OnVviRetryClick
                )
            )
        } else {
            ErrorDialogState(
                message = errorText,
                positiveButton = DialogButton(
                    text = R.string.dialog_positive,
                    onClick = ShoppingCartAction.FinishProductChangeFlow
                )
            )
        }
    }

    /**
     * coroutineScope does not return until the launched download completes, and a failure in that
     * child makes it throw, so the error reaches the onError of the caller's progress action.
     */
    private suspend fun showVVI(
        optionIds: List<String>,
        discountIds: List<String>,
        additionalSimCards: List<OrderDetails.OrderSimList.OrderSim>
    ) {
        coroutineScope {
            loadingMessage.value = null
            errorDialog.value = null
            // Cancels an earlier download so that only one runs at a time and downloadJob always
            // points to the newest one.
            downloadJob?.cancel()
            downloadJob = launch {
                productChangeRepository.downloadAndShowPreContractualInformation(
                    contractId = requireNotNull(currentContract.value?.contractId),
                    customerId = systemDataStore.customerId,
                    productId = requireNotNull(currentProduct.value?.productId),
                    optionIds = optionIds,
                    discountIds = discountIds,
                    additionalSimCards = additionalSimCards
                )
            }
            AppLogger.log("Downloading and opening file successful")
        }
    }

    /**
     * Shows the exception message as it is, which may be null, with a retry button and a button
     * that simply dismisses the dialog.
     */
    private fun handleShowVviError(e: Throwable) {
        errorDialog.value = ErrorDialogState(
            message = e.message,
            positiveButton = DialogButton(
                R.string.dialog_retry, ShoppingCartAction.OnVviRetryClick
            ),
            negativeButton = DialogButton(
                R.string.dialog_negative, ShoppingCartAction.OnDismiss
            )
        )
    }

    // IDs of the promotions attached to the given price
    private fun mapAdditionalSimCards(price: Money?) =
        (price?.promotions ?: emptyList()).mapNotNull { it.id }
}
