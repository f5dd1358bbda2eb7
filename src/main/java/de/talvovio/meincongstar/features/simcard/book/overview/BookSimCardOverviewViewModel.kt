/*
 * Loads the first bookable SIM card of the selected contract, splits its monthly price into euros
 * and cents for the UI state, and keeps the card for the details and the checkout. The screen's
 * events are dispatched in handleEvent. A code request first loads the customer. Without a mobile
 * number the contact dialog is shown; with one, the screen is told to open the code sheet. The
 * code handed back comes to onConfirmationCode, which works only after a successful load, as it
 * reads the kept card and the price already shown.
 */
package de.talvovio.meincongstar.features.simcard.book.overview

import android.content.res.Resources
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.network.mars.simcard.BookableSimCardDto
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.features.simcard.shared.SimCardRepository
import de.talvovio.meincongstar.shared.util.PriceFormatter
import de.talvovio.penny.R
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.BookSimCardOverviewUiState
import obfuscated.BookSimCardPriceInfo
import obfuscated.DialogButton
import obfuscated.FootNotes
import obfuscated.OtpResult

/**
 * Shows what an extra SIM card of the selected contract costs. Continuing asks for a one-time code
 * (texted to the customer's mobile number); once it is entered, the checkout follows with the code.
 */
class BookSimCardOverviewViewModel @Inject constructor(
    private val simCardRepository: SimCardRepository,
    private val customerRepository: CustomerRepository,
    private val resources: Resources,
    private val navController: NavController,
) : BaseViewModel() {

    /**
     * Holds the progress or error dialog, the tariff price, the loading flag and the contact
     * dialog's visibility and text.
     */
    val uiState = MutableStateFlow(BookSimCardOverviewUiState())

    val navigationEvents = SingleLiveEvent<OverviewEvent>()

    /**
     * Set only by a successful load; while null, the details are empty and onConfirmationCode
     * sends nothing.
     */
    private var bookable: BookableSimCardDto? = null

    init {
        load()
    }

    private fun load() {
        // Reads only the current selection. With no contract selected, nothing loads and the state
        // keeps its defaults.
        val contractId = simCardRepository.selectedContractFlow().value?.contractId ?: return
        // ContentState stands while the card loads, until success hides it or a failure replaces
        // it with the error dialog.
        uiState.update { it.copy(progressState = DialogState.ContentState()) }
        viewModelScope.launch {
            try {
                // An empty list makes first() throw NoSuchElementException, which ends in the
                // error dialog below.
                val card = simCardRepository.getBookableSimCards(contractId).first()
                bookable = card
                // A missing price counts as 0.0. For a formatted "4,99 €", removeSuffix leaves
                // "4,99", so price is "4" and priceUnit "99". A text with no comma keeps the whole
                // text as price and gets "00" as priceUnit.
                val monthly = PriceFormatter.formatPrice(BigDecimal.valueOf(card.monthlyPrice ?: 0.0)).removeSuffix(" €")
                uiState.update {
                    it.copy(
                        progressState = DialogState.DialogHidden,
                        tariff = BookSimCardOverviewUiState.Tariff(
                            BookSimCardOverviewUiState.TariffPrice(
                                price = monthly.substringBefore(","),
                                priceUnit = monthly.substringAfter(",", "00"),
                                priceInfo = resources.getString(R.string.book_multisim_price_monthly),
                                additionalAmount = PriceFormatter.formatPrice(BigDecimal.valueOf(card.setupFee ?: 0.0)).removeSuffix(" €"),
                                additionalInfo = resources.getString(R.string.book_multisim_price_setup_fee),
                            )
                        ),
                    )
                }
            } catch (exception: Exception) {
                // Only the message is logged. Retry runs load again; Back pops this screen.
                AppLogger.log(exception.message.toString())
                uiState.update {
                    it.copy(
                        progressState = DialogState.ErrorDialogState(
                            positiveButton = DialogButton(R.string.dialog_retry, BookSimCardOverviewEvent.Retry),
                            negativeButton = DialogButton(R.string.dialog_negative, BookSimCardOverviewEvent.Back),
                        )
                    )
                }
            }
        }
    }

    fun handleEvent(event: BookSimCardOverviewEvent) {
        when (event) {
            // Empty HTML is sent if the card has not loaded.
            BookSimCardOverviewEvent.TariffCostsClicked ->
                navigationEvents.value = OverviewEvent.ShowMultiSimDetails(bookable?.details.orEmpty())
            BookSimCardOverviewEvent.ShareCodeClicked -> requestCode()
            BookSimCardOverviewEvent.ContactValidationPrimaryClicked -> {
                uiState.update { it.copy(showContactValidationDialog = false) }
                // The dialog is closed before leaving, so it is not shown again on return.
                navController.navigateToPath("/profile")
            }
            BookSimCardOverviewEvent.ContactValidationDismissed, BookSimCardOverviewEvent.ContactValidationSecondaryClicked ->
                uiState.update { it.copy(showContactValidationDialog = false) }
            // Retry always reloads the card, also when it comes from the error dialog of a failed
            // customer load.
            BookSimCardOverviewEvent.Retry -> load()
            BookSimCardOverviewEvent.Back -> navController.popBackStack()
        }
    }

    /** The code is texted to the customer's mobile number; without one, the customer is asked for it. */
    private fun requestCode() {
        // isLoading stays true until the customer loads or fails; both paths below reset it.
        uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val mobile = try {
                // Null when the customer has no mobile number.
                customerRepository.loadCustomer().mobile?.number
            } catch (exception: Exception) {
                AppLogger.log(exception.message.toString())
                uiState.update {
                    it.copy(
                        isLoading = false,
                        progressState = DialogState.ErrorDialogState(
                            positiveButton = DialogButton(R.string.dialog_retry, BookSimCardOverviewEvent.Retry),
                            negativeButton = DialogButton(R.string.dialog_negative, BookSimCardOverviewEvent.Back),
                        )
                    )
                }
                // Ends the request here, so neither the contact dialog nor the code sheet follows
                // a failed load.
                return@launch
            }
            // The text is set either way. The dialog is shown only for a null or empty number.
            uiState.update {
                it.copy(
                    isLoading = false,
                    showContactValidationDialog = mobile.isNullOrEmpty(),
                    contactValidation = resources.getString(R.string.book_multisim_contact_validation_text),
                )
            }
            // Only with a number is the screen told to open the code sheet.
            if (!mobile.isNullOrEmpty()) navigationEvents.value = OverviewEvent.SimCardRequestConfirmationCode
        }
    }

    /** The entered code goes on to the checkout with the card's price and footnotes. */
    fun onConfirmationCode(otpResult: OtpResult) {
        // Without a loaded card no checkout event is sent, and the code is dropped.
        val card = bookable ?: return
        // Euros, cents and the setup fee are taken as the UI shows them, so the checkout repeats
        // the same figures; the setup fee fills the price hint.
        val tariff = uiState.value.tariff.price
        navigationEvents.value = OverviewEvent.OnConfirmationCodeSuccess(
            BookSimCardPriceInfo(
                BookSimCardPriceInfo.Price(
                    euros = tariff.price,
                    cents = tariff.priceUnit,
                    strikeThroughPrice = null,
                    priceSuffix = tariff.priceInfo,
                    priceHint = resources.getString(R.string.book_multisim_price_hint, tariff.additionalAmount),
                    setupFee = card.setupFee,
                ),
                card.priceListUrl,
            ),
            card.footnotes.orEmpty().map { FootNotes.FootNote(it.title.orEmpty(), it.text.orEmpty()) },
            otpResult,
        )
    }
}
