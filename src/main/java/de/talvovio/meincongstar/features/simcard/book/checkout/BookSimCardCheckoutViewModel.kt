/*
 * Runs the checkout screen for booking a SIM card. It reads the confirmation code, price info and
 * footnotes from the saved state, loads the customer, and combines these with a loading flag into
 * one UI state. User actions arrive through handleEvent, which either emits a one-shot navigation
 * event or starts the booking. A booking sends the request with an id fixed for the lifetime of
 * the ViewModel, then records a transaction event, triggers a contract reload and emits
 * BookingSuccess, while failures are posted to errorMessages. observeCustomer must be called for
 * the customer part of the state to fill in.
 */
package de.talvovio.meincongstar.features.simcard.book.checkout

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle as u
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.download.DownloadAndShowFileRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import de.talvovio.meincongstar.core.util.combineStates as combineStates4
import de.talvovio.meincongstar.core.models.customer.Customer as ContactData2
import de.talvovio.meincongstar.features.simcard.book.BookSimCardModel
import de.talvovio.penny.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.ApplicationScope
import obfuscated.BaseViewModel
import obfuscated.BookSimCardCheckoutUiState
import obfuscated.BookSimCardPriceInfo
import obfuscated.ErrorParser
import obfuscated.FootNotes
import javax.inject.Inject
import de.talvovio.livedata.SingleLiveEvent

class BookSimCardCheckoutViewModel @Inject constructor(
    private val customerRepository: CustomerRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val authRepository: AuthRepository,
    private val bookSimCardModel: BookSimCardModel,
    private val downloadRepository: DownloadAndShowFileRepository,
    resources: Resources,
    savedStateHandle: u,
    private val tracking: Tracking,
) : BaseViewModel() {

    /**
     * Resolved once at construction and used whenever an exception yields no more specific text.
     */
    val genericErrorText: String = resources.getString(R.string.error_generic_msg)

    /**
     * Confirmation code provided by the previous screen.
     */
    private val confirmationCode: String =
        savedStateHandle.get<String>("argument book simcard checkout confirmation code")!!

    /**
     * The unique request id for the booking request, also used as order id
     * for tracking.
     */
    private val requestId: String = HttpHeaderUtil.generateUuid()

    /**
     * Price info that was provided from the previous screen.
     */
    private val priceInfo = savedStateHandle.getStateFlow<BookSimCardPriceInfo?>(
        initialValue = null,
        key = "argument book simcard checkout price info",
    )

    /**
     * The footnotes to display on the screen.
     */
    private val footNotes = savedStateHandle.getStateFlow<List<FootNotes.FootNote>>(
        initialValue = emptyList(),
        key = "argument book simcard checkout footnotes",
    )

    /**
     * Set true for the duration of bookSimCard; while true it takes precedence over the customer
     * in choosing the dialog state.
     */
    private val loadingState = MutableStateFlow(false)

    /**
     * The currently observed customer.
     */
    private val customerState = MutableStateFlow<ContactData2?>(null)

    /**
     * Recomputed whenever any of the four flows changes. The dialog state is chosen in order:
     * loading first, then a loaded customer, otherwise hidden. Missing price info maps euros,
     * cents, suffix and hint to empty strings and the strike-through price to null.
     */
    val uiState = combineStates4(
        customerState,
        priceInfo,
        footNotes,
        loadingState,
    ) { customer, info, footNotes, isLoading ->
        val state = if (isLoading) {
            DialogState.ContentState()
        } else if (customer != null) {
            DialogState.EmptyState
        } else {
            DialogState.DialogHidden
        }

        // The last two flags say whether the footnote list has entries and whether the price info
        // carries a non-empty footnote, which is the value the price-list click relies on.
        BookSimCardCheckoutUiState(
            state,
            customer,
            info?.price?.euros ?: "",
            info?.price?.strikeThroughPrice,
            info?.price?.cents ?: "",
            info?.price?.priceSuffix ?: "",
            info?.price?.priceHint ?: "",
            footNotes.isNotEmpty(),
            !info?.footnote.isNullOrEmpty(),
        )
    }

    val navigationEvents = SingleLiveEvent<ViewEvent>()

    val errorMessages = SingleLiveEvent<String>()

    /**
     * Loads the customer once rather than subscribing; a failure leaves customerState null, so the
     * dialog state stays hidden unless a booking is loading.
     */
    fun observeCustomer() {
        viewModelScope.launch {
            try {
                customerState.value = customerRepository.loadCustomer()
            } catch (it: Exception) {
                AppLogger.error(it, "Error observing customer observable")
                errorMessages.postValue(genericErrorText)
            }
        }
    }

    /**
     * Sends the booking request to the backend using the [requestId].
     */
    fun bookSimCard(customerId: String) = viewModelScope.launch {
        // The flag is reset after the try block, so it clears after both a success and a caught
        // failure.
        loadingState.value = true
        try {
            // requestId is fixed per ViewModel, so a retry after a failure sends the same id
            // again.
            bookSimCardModel.bookSimCard(
                requestId = requestId,
                customerId = customerId,
                campaignCode = confirmationCode,
            )
            // Success handling runs only if the booking call returns, in this order: tracking,
            // contract reload, navigation; an exception from tracking would skip the other two and
            // be reported as a booking error.
            trackBookingSuccess()
            reloadContractData()
            navigationEvents.postValue(ViewEvent.BookingSuccess)
        } catch (it: Exception) {
            // A parsed backend error text is shown when available, otherwise the generic message.
            val errorText = ErrorParser.parse(it)?.errorText ?: genericErrorText
            AppLogger.error(it, "Error booking sim card")
            errorMessages.postValue(errorText)
        }
        loadingState.value = false
    }

    private fun trackBookingSuccess() {
        val info = priceInfo.value
        // Price is split into euros and cents, falls back to 0 if it can't be parsed
        val basePrice = if (info != null) {
            // Example: euros "12" and cents "99" give "12.99", i.e. 12.99; a non-numeric part
            // falls into the catch and yields 0.0.
            try {
                "${info.price.euros}.${info.price.cents}".toDouble()
            } catch (e: NumberFormatException) {
                0.0
            }
        } else {
            0.0
        }
        // The setup fee is added to the base price for order_value, e.g. 12.99 + 9.99 gives about
        // 22.98; a missing fee counts as 0.0.
        val setupFee = priceInfo.value?.price?.setupFee ?: 0.0
        // order_id reuses requestId, so the tracked transaction carries the same id that was sent
        // with the booking.
        tracking.trackEvent(
            "multisim_booking_success",
            TrackingEventType.Transaction,
            "multisim_buchung_erfolgreich",
            mapOf(
                "product_name" to listOf("multisim"),
                "product_id" to listOf("multisim"),
                "product_status" to "conf",
                "order_value" to basePrice + setupFee,
                "order_id" to requestId,
                "product_category" to listOf("sim"),
                "product_cluster" to listOf("mobilfunk"),
            ),
        )
    }

    private fun reloadContractData() {
        // Launched in ApplicationScope rather than viewModelScope and not awaited, so bookSimCard
        // goes on to navigate without waiting for the reload.
        ApplicationScope.launch {
            // Reload the contract after a successful booking
            try {
                selectedContractRepository.getContract(0)
            } catch (e: Exception) {
                // A failed reload is only logged; the booking is still treated as successful.
                AppLogger.warn(e, "Reloading the contract failed, ignoring")
            }
        }
    }

    /**
     * One-shot events posted to navigationEvents; OpenPriceList and ShowFootNotes carry the data
     * the screen needs to act on them.
     */
    sealed class ViewEvent {
        object BookingSuccess : ViewEvent()
        object OpenPrivacy : ViewEvent()
        data class OpenPriceList(val url: String) : ViewEvent()
        object OpenTerms : ViewEvent()
        object OpenWithdrawal : ViewEvent()
        data class ShowFootNotes(
            val footNotesTitle: String,
            val footNotesText: String,
        ) : ViewEvent()
    }

    /**
     * The running price list download, cancelled when a new one is started.
     */
    private var priceListJob: Job? = null

    fun openPriceList(url: String) = viewModelScope.launch {
        try {
            // coroutineScope suspends until the launched download completes, so a failure in the
            // download is rethrown here and reaches the catch below.
            coroutineScope {
                // Cancelling the previous job first keeps at most one download running when the
                // price list is opened repeatedly.
                priceListJob?.cancel()
                priceListJob = launch {
                    downloadRepository.downloadAndShow(
                        url = url,
                        fileName = "preisliste_multisim.pdf",
                    )
                }
            }
        } catch (it: Exception) {
            // The exception's message is posted as it is, without the ErrorParser lookup used for
            // bookings.
            errorMessages.postValue(it.message)
        }
    }

    fun handleEvent(event: BookSimCardCheckoutEvent) {
        when (event) {
            // The customer id is read from the auth data store at click time.
            BookSimCardCheckoutEvent.OnBookSimCardClick -> bookSimCard(authRepository.dataStore.customerId)
            // Emits OpenPriceList only when the price info has a footnote, using it as the url;
            // otherwise the click does nothing.
            BookSimCardCheckoutEvent.OnOpenPriceListClick ->
                priceInfo.value?.footnote?.let { navigationEvents.value = ViewEvent.OpenPriceList(it) }
            BookSimCardCheckoutEvent.OnPrivacyClick -> navigationEvents.value = ViewEvent.OpenPrivacy
            BookSimCardCheckoutEvent.OnTermsAndPolicyClick -> navigationEvents.value = ViewEvent.OpenTerms
            BookSimCardCheckoutEvent.OnWithdrawalClick -> navigationEvents.value = ViewEvent.OpenWithdrawal
            // Titles are joined by single line breaks and texts by blank lines, e.g. two notes
            // give "A\nB" and "a\n\nb".
            BookSimCardCheckoutEvent.OnShowFootNotesClick -> navigationEvents.value = ViewEvent.ShowFootNotes(
                footNotes.value.joinToString("\n") { it.title },
                footNotes.value.joinToString("\n\n") { it.text },
            )
            // Dismissal needs no action from the ViewModel.
            BookSimCardCheckoutEvent.OnDismiss -> Unit
        }
    }
}
