/*
 * Runs the checkout screen for booking an option on the selected contract: the user must tick both
 * legal checkboxes, and then the order is sent through OptionOrderModel under an order id fixed
 * per view model instance. Checkout data comes from the saved state. Outcomes reach the UI through
 * state flows and one-shot events. Two side paths open a footnote dialog for discounts and
 * download a PDF from pibUrl. Only successful bookings are sent to tracking.
 */
package de.talvovio.meincongstar.features.options.checkout

import android.content.res.Resources
import android.os.Bundle

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.download.DownloadAndShowFileRepository
import de.talvovio.meincongstar.core.network.mars.options.OrderOptionRequest
import de.talvovio.meincongstar.core.tracking.AnalyticsTracker
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.customviews.AcceptLegalViewModel
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.penny.R
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.validate
import de.talvovio.validation.withResource

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import de.talvovio.livedata.SingleLiveEvent as LiveEvent
import javax.inject.Inject
import obfuscated.BaseViewModel
import obfuscated.CheckoutEntry
import obfuscated.ErrorParser
import obfuscated.OptionOrderEntry

@Suppress("unused")
class OptionOrderCheckoutViewModel @Inject constructor(
    private val resources: Resources,
    private val orderModel: OptionOrderModel,
    private val downloadRepository: DownloadAndShowFileRepository,
    private val tracking: Tracking,
    private val navController: NavController,
    selectedContractRepository: SelectedContractRepository,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {
    /**
     * The cast throws during construction if "checkoutData" is missing from the saved state, so
     * the screen must always be opened with that argument.
     */
    private val checkoutData = savedStateHandle.get<CheckoutEntry>("checkoutData") as CheckoutEntry
    /**
     * Generated once per instance, so a retried performOrder sends the same id and tracks the same
     * order_id.
     */
    private val orderId: String = HttpHeaderUtil.generateUuid()
    private val busyMessage = resources.getString(R.string.confirm_order_sorry_busy)
    private val progressMessage = resources.getString(R.string.progress_dialog_message)
    val busyMessageState = MutableStateFlow<String?>(null)
    val progressState = MutableStateFlow(false)
    val progressMessageState = MutableStateFlow<String?>(null)
    val pibProgressState = MutableStateFlow(false)
    val classicConfirmTitle = resources.getString(R.string.classic_confirm_title)

    /**
     * Read once at construction; later contract changes in the repository are not picked up.
     */
    val selectedContract =
        selectedContractRepository.getSelectedContractFlow().value

    /**
     * Holds the tracked contract category, falling back to "Postpaid", and ends up in
     * product_category as for example "Option-Postpaid".
     */
    val dataBookingEnabled =
        tracking.extraProperties["contract_category"] ?: "Postpaid"
    val isPrePaid =
        selectedContract?.product?.productType == ProductType.PRE_PAID
    val accountInfoResId =
        R.string.prepaid_classic_account_info
    val productTitle =
        checkoutData.orderEntry.availableOption.title
    var pibJob: Job? = null
    /**
     * The PIB callback is passed only when pibUrl exists; otherwise the entry gets null for it.
     */
    val checkoutEntryViewModel =
        OptionOrderEntryViewModel(
            resources,
            checkoutData.orderEntry,
            if (checkoutData.pibUrl != null) ::showPib else null,
            ::showFootnoteDetailsForCheckoutEntry
        )
    /**
     * Both checkbox flags live in the SavedStateHandle under their keys, so they survive state
     * restoration. Each is valid only when true and otherwise shows the accept_terms_hint_text
     * hint.
     */
    val legalViewModel = AcceptLegalViewModel(
        acceptTermsAndPrivacy = savedStateHandle.getMutableStateFlow(
            "acceptTermsAndPrivacy",
            false
        )
            .validate(ValidationRules.predicate<Boolean> { it }.withResource(R.string.accept_terms_hint_text)),
        acceptWithdrawal = savedStateHandle.getMutableStateFlow(
            "acceptWithdrawal",
            false
        )
            .validate(ValidationRules.predicate<Boolean> { it }.withResource(R.string.accept_terms_hint_text)),
        tintColorId = ResourcesCompat.getColor(
            resources,
            R.color.secondary,
            null
        ),
        resources = resources
    )
    /**
     * Registers both legal flags, so validateAll in performOrder fails until both boxes are
     * checked.
     */
    private val formValidator =
        FormValidator(resources).apply {
            addFields(
                legalViewModel.acceptTermsAndPrivacy,
                legalViewModel.acceptWithdrawal
            )
        }

    /**
     * Does nothing when discounts is null or empty. Otherwise the dialog title is the first
     * discount's title, and the content joins every discount, so ("A","x") and ("B","y") give
     * "<h3>A</h3>x<h3>B</h3>y".
     */
    private fun showFootnoteDetailsForCheckoutEntry(displayData: OptionOrderEntry) {
        val discounts = displayData.discounts ?: emptyList()
        if (discounts.isNotEmpty()) {
            val title = discounts.first().title
            Bundle().apply {
                putString("fullscreen dialog title", title)
                putString(
                    "fullscreen dialog content",
                    discounts.joinToString(separator = "") { "<h3>${it.title}</h3>${it.description}" }
                )
                // "Fußnote" is put in front of the current content groups for the dialog's view
                // tracking.
                val viewEvents = listOf("Fußnote") + tracking.contentGroups
                putParcelable(
                    "fullscreen dialog tracked view event",
                    Tracking.ViewEvent(
                        viewEvents
                    )
                )
                // Runs inside apply, so this is the filled Bundle.
                navController.navigateToPath(
                    path = "full_screen_dialog",
                    bundle = this
                )
            }
        }
    }

    /**
     * Silently ignored when pibUrl is null.
     */
    private fun showPib() {
        checkoutData.pibUrl?.let { url ->
            createActionWithProgress(pibProgressState) {
                // coroutineScope waits for the launched child, so pibProgressState stays on until
                // the download and display finish.
                coroutineScope {
                    progressMessageState.value = progressMessage
                    // Cancels a download still running from an earlier tap before starting the new
                    // one.
                    pibJob?.cancel()
                    pibJob = launch {
                        downloadRepository.downloadAndShow(url, "pib.pdf")
                    }
                }
            }.apply {
                // Falls back to the generic error text when the exception has no message.
                onError = {
                    pibErrorEvent.postValue(
                        it.message
                            ?: resources.getString(R.string.default_error_msg)
                    )
                }
            }.launchIn(
                scope = viewModelScope,
                hideProgress = false
            )
        }
    }

    /**
     * Returns without any feedback besides the validator's own hints when a checkbox is unchecked.
     */
    fun performOrder() {
        if (!formValidator.validateAll()) return
        createActionWithProgress(showProgress = progressState) {
            busyMessageState.value = busyMessage
            val position = checkoutData.orderEntry
            // The request holds only the option's productId and the predecessorId of the entry.
            orderModel.sendOrder(
                orderId, OrderOptionRequest(
                    productId = position.availableOption.productId,
                    predecessorId = position.predecessorId
                )
            )
            // Tracking runs before the close and success events are posted, and only once
            // sendOrder returns without throwing.
            trackBookingResult(true)
            closeEvent.postValue(true)
            successEvent.postValue(true)
        }.apply {
            // Shows the generic dialog message unless ErrorParser yields an errorText, which then
            // replaces it. The failure is passed to trackBookingResult either with the raw
            // exception message or with the parsed code and text.
            onError = { throwable ->
                var message: String = resources.getString(R.string.error_dialog_message)
                val parsedError = ErrorParser.parse(throwable)

                if (parsedError == null) {
                    trackBookingResult(false, errorDescription = throwable.message)
                } else {
                    trackBookingResult(
                        false,
                        parsedError.errorCode,
                        parsedError.errorText
                    )

                    parsedError.errorText?.let {
                        message = it
                    }
                }

                errorShownState.value = true
                errorDialogEvent.postValue(message)
            }
        }.launchIn(
            scope = viewModelScope,
            hideProgress = false
        )
    }

    /**
     * The one-shot events use postValue, so they can be raised from the action's coroutine.
     */
    val successEvent = LiveEvent<Boolean>()
    val errorDialogEvent = LiveEvent<String>()
    val errorShownState = MutableStateFlow(false)
    
    val closeEvent = LiveEvent<Boolean>()
    val pibErrorEvent = LiveEvent<String>()

    private fun trackBookingResult(
        success: Boolean,
        errorCode: String? = null,
        errorDescription: String? = null
    ) {
        // Only successful bookings reach the tracker.
        if (!success) return
        val option = checkoutData.orderEntry.availableOption
        // Sends a Transaction event whose label includes the option title, then also the plain
        // event name through AnalyticsTracker.
        tracking.trackEvent(
            "option_booking_success",
            TrackingEventType.Transaction,
            "Optionsbuchung erfolgreich ${option.title}",
            linkedMapOf<String, Any?>(
                "product_category" to listOf("Option-$dataBookingEnabled"),
                "product_name" to listOf(option.title),
                "product_id" to listOf(option.productId),
                "order_value" to checkoutData.orderValue,
                "order_id" to orderId,
                "product_offer_price" to listOf(checkoutData.orderValue - (checkoutData.orderEntry.availableOption.promotions.filter { it.optionId != null }.mapNotNull { it.text }
                    .sum())),
                "product_status" to "conf",
                "product_parent_name" to listOf(selectedContract?.product?.name.toString()),
                "product_parent_category" to listOf(dataBookingEnabled),
                "product_cluster" to listOf("mobilfunk"),
                "order_old_product_name" to (checkoutData.orderEntry.oldProductName ?: "kein altes Produkt"),
                "order_old_product_id" to (checkoutData.orderEntry.oldProductId ?: "kein altes Produkt")
            ) + (errorCode?.let { mapOf("fehlercode" to it) } ?: emptyMap()) + (errorDescription?.let {
                mapOf(
                    "fehlerbeschreibung" to it
                )
            } ?: emptyMap())
        )
        AnalyticsTracker.trackEvent("option_booking_success")
    }
}
