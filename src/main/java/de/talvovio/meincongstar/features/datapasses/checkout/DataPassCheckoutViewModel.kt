/*
 * Drives the checkout screen for one data pass. The pass sits in saved state, selectors derive
 * each display field from it, and combineStates folds these fields with the dialog and busy flags
 * into uiState. handleEvent takes every user action; order and retry call book, which runs
 * bookDataPassSuccess and passes failures to handleBookingError. Each path clears dialogState
 * before acting, and a set dialog always wins over the busy text.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.wipe.WipeDataModel
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.features.bookdatapasses.mars.BookDataPassError
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.datapasses.BookDataPassRepository
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.database.DataPass
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.DataPassCheckoutUiState
import obfuscated.DialogButton

/**
 * Internal rather than private so the extension functions in this package, such as
 * bookDataPassSuccess, can reach these dependencies.
 */
class DataPassCheckoutViewModel @Inject constructor(
    internal val bookDataPassRepository: BookDataPassRepository,
    internal val wipeDataModel: WipeDataModel,
    internal val selectedContractRepository: SelectedContractRepository,
    internal val tracking: Tracking,
    internal val navController: NavController,
    internal val resources: Resources,
    internal val notificationHandler: NotificationBarController,
    savedStateHandle: SavedStateHandle
) :
    BaseViewModel() {
    /**
     * Backed by the saved state key "extra data pass", with an empty DataPass() as the initial
     * value.
     */
    internal val dataPassState = savedStateHandle.getMutableStateFlow("extra data pass", DataPass())

    private val dataPassName = dataPassState.mapState(DataPassNameSelector)
    /**
     * Computed once and shared by priceInteger and priceFraction; see the selectors for how 4.99
     * splits.
     */
    private val priceDivideAndRemainder = dataPassState.mapState(PriceDivideAndRemainderSelector)
    private val priceInteger = priceDivideAndRemainder.mapState(PriceIntegerSelector)
    private val priceFraction = priceDivideAndRemainder.mapState(PriceFractionSelector)
    private val currency = dataPassState.mapState(CurrencySelector)
    /**
     * True while a booking runs; uiState shows the busy text from it only when no dialog is set.
     */
    private val serviceBusy = MutableStateFlow(false)
    private val bullets = dataPassState.mapState(BulletsSelector)

    //Generate the order id only once and store it for the checkout process
    internal val orderId = HttpHeaderUtil.generateUuid()

    internal val dialogState: MutableStateFlow<DialogState?> = MutableStateFlow(null)

    /**
     * progressState picks, in this order, the set dialog, the busy text while serviceBusy is true,
     * and otherwise DialogHidden.
     */
    val uiState =
        combineStates(
            dialogState,
            serviceBusy,
            dataPassName,
            priceInteger,
            priceFraction,
            currency,
            bullets
        ) {
                // These parameters receive the flows in the order listed above, so both lists must
                // change together.
                dialog, busy, name, priceInteger, priceFraction, currency, bullets
            ->
            DataPassCheckoutUiState(
                dataPassName = name,
                bullets = bullets,
                price = priceInteger,
                priceFraction = priceFraction,
                currency = currency,
                progressState = dialog ?: if (busy) DialogState.ContentState(
                    text = resources.getString(R.string.confirm_order_sorry_busy)
                ) else DialogState.DialogHidden
            )
        }

    /**
     * Clears any dialog, then sets one only for the three handled codes; a null response or any
     * other code, UNKNOWN included, leaves dialogState null.
     */
    internal fun showBookingError(errorResponse: StandardErrorResponse?) {
        dialogState.value = null
        errorResponse?.let { response ->
            val dialogState = when (findErrorByCode(response.errorCode)) {
                // Its positive button leads through handleEvent to the topup path; the negative
                // one only closes the dialog.
                BookDataPassError.INSUFFICIENT_BALANCE -> DialogState.ErrorDialogState(
                    title = R.string.datapass_checkout_insufficient_balance_title,
                    text = R.string.datapass_checkout_insufficient_balance_message,
                    positiveButton = DialogButton(
                        text = R.string.datapass_checkout_insufficient_balance_go_to_topup_button_title,
                        onClick = CheckoutAction.OnTopUpClick
                    ),
                    negativeButton = DialogButton(
                        onClick = CheckoutAction.OnCancelTopUpClick
                    )
                )

                BookDataPassError.ACTIVE_DATAPASS_ALREADY_PRESENT -> DialogState.ErrorDialogState(
                    title = R.string.datapass_checkout_datapass_present_dialog_title,
                    text = R.string.datapass_checkout_datapass_present_dialog_message,
                    positiveButton = DialogButton(
                        text = R.string.dialog_positive,
                        onClick = CheckoutAction.OnInfoMessagePositiveButtonClick
                    )
                )

                BookDataPassError.AMIDST_PRODUCT_CHANGE ->
                    DialogState.ErrorDialogState(
                        title =
                        R.string.datapass_checkout_amidst_product_change_dialog_title,
                        text =
                        R.string.datapass_checkout_amidst_product_change_dialog_message,
                        positiveButton = DialogButton(
                            onClick = CheckoutAction.OnInfoMessagePositiveButtonClick
                        )
                    )

                else -> null
            }
            dialogState?.let {
                this.dialogState.value = it
            }
        }
    }

    /**
     * Reports a failure with a known code, with the pass title in the description and the cause
     * text supplied by handleBookingError.
     */
    internal fun trackBookingFailure(errorDescription: String) {
        tracking.trackEvent(
            name = "datapass_booking_failure",
            type = TrackingEventType.ProcessFailure,
            description = "Datenpass gebucht ${dataPassState.value.title}",
            params = mapOf(
                "error_description" to errorDescription
            )
        )
    }

    /**
     * For failures without a known code; a null description or screenName becomes the text "null"
     * through toString().
     */
    internal fun trackTechnicalFailure(errorCode: String, errorDescription: String?, screenName: String?) {
        tracking.trackEvent(
            name = "datapass_booking_failure",
            type = TrackingEventType.TechnicalFailure,
            description = screenName.toString(),
            params = mapOf(
                "error_code" to errorCode,
                "error_description" to errorDescription.toString()
            )
        )
    }

    /**
     * Order and retry both start a new booking, cancel shows the dialog for the kept response, and
     * the remaining actions close the dialog, with top-up also navigating.
     */
    fun handleEvent(event: CheckoutAction) {
        when (event) {
            CheckoutAction.OnOrderButtonClick, CheckoutAction.RetryBookingClick -> book()
            is CheckoutAction.CancelBookingClick -> showBookingError(event.error)
            CheckoutAction.OnTopUpClick -> {
                dialogState.value = null
                navController.navigateToPath("topup")
            }
            CheckoutAction.OnCancelTopUpClick, CheckoutAction.OnInfoMessagePositiveButtonClick -> dialogState.value = null
        }
    }

    /** Books the pass while the busy dialog shows; a failure ends in the error dialog it calls for. */
    private fun book() {
        // Clears a leftover dialog first, since a set dialog would hide the busy text switched on
        // next.
        dialogState.value = null
        serviceBusy.value = true
        viewModelScope.launch {
            try {
                bookDataPassSuccess()
            } catch (cancellation: CancellationException) {
                // Rethrown so a cancelled booking is not reported as a failure and the coroutine
                // still ends as cancelled.
                throw cancellation
            } catch (error: Throwable) {
                // Cleared before handleBookingError so its dialog is shown without the busy flag;
                // finally clears it again on success and cancel too.
                serviceBusy.value = false
                handleBookingError(error)
            } finally {
                serviceBusy.value = false
            }
        }
    }

    companion object {
        /**
         * Takes the first entry in declaration order whose code equals the given one; no match
         * yields UNKNOWN, never null.
         */
        fun findErrorByCode(code: String?): BookDataPassError {
            return BookDataPassError.entries.firstOrNull { it.code == code }
                ?: BookDataPassError.UNKNOWN
        }
    }
}
