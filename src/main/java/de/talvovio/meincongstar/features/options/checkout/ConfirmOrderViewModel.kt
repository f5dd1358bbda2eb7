/*
 * Backs the order confirmation screen, built from the CheckoutData held in the SavedStateHandle.
 * Display values such as the title, the sorted entries and the option change text are fixed at
 * construction. The two consent flags are combined with a validation error into the terms and
 * privacy highlight flags. submit places the order on the io scheduler and handles the result on
 * the main thread. On success it reloads customer data with one retry, and it reports outcomes
 * through one-shot events, the processing flag and exitStrategy.
 */
package de.talvovio.meincongstar.features.options.checkout

import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.penny.R
import java.util.Comparator
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class ConfirmOrderViewModel @ViewModelInject constructor(
    private val resources: Resources,
    private val checkoutModel: CheckoutModel,
    private val customerModel: CustomerModel,
    contractModel: ContractModel,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The !! throws if the "checkoutData" key is missing or null.
     */
    val checkoutData: CheckoutData = savedStateHandle.get<CheckoutData?>("checkoutData")!!
    /**
     * Read by the UI when processing flips. beginProcessing and endProcessing are its only writers
     * outside submit.
     */
    var exitStrategy: ExitStrategy = ExitStrategy.GO_BACK
        private set
    val processing = MutableLiveData(false)

    val servicePresentation = checkoutData.servicePresentation

    /**
     * Every presentation other than CLASSIC, including null, gets the mixer title.
     */
    val title: String = resources.getString(
        when (servicePresentation) {
            ServicePresentation.CLASSIC -> R.string.classic_confirm_title
            else -> R.string.mixer_confirm_title
        }
    )

    val isPostPaidMixer = servicePresentation == ServicePresentation.POST_PAID_MIXER

    val totalPrice: Float = checkoutData.totalPrice

    /**
     * A missing contract counts as not prepaid.
     */
    val isPrePaid: Boolean = contractModel.getContract()?.type == ContractType.PRE_PAID

    val accountInfoResId: Int = when (servicePresentation) {
        ServicePresentation.CLASSIC -> R.string.prepaid_classic_account_info
        else -> R.string.prepaid_mixer_account_info
    }

    /**
     * Keys are sorted by OptionGroupType.sortOrder. A null value for a key becomes a default
     * CheckoutEntry.
     */
    val entries: List<CheckoutEntry> = checkoutData.checkoutEntries.keys.sortedWith(OptionGroupComparator()).map {
        checkoutData.checkoutEntries[it] ?: CheckoutEntry()
    }

    // Extract old option names from the new selections
    private val optionNames: List<String> = entries.filter { !it.replacedOptionName.isNullOrEmpty() }
        .map { it.replacedOptionName ?: "" }
    /**
     * Only true for CLASSIC when at least one entry replaces a named option.
     */
    val hasOptionChanges: Boolean = servicePresentation == ServicePresentation.CLASSIC && optionNames.isNotEmpty()
    /**
     * For each name, the formatted text is appended, and bold covers the text before the name and
     * the text after it, leaving the name and one character on each side plain. Example: a
     * 40-character text with a 6-character name at index 10 is bold over 0..9 and 17..40.
     */
    val optionChangeText: Spannable = SpannableStringBuilder().apply {
        optionNames.forEach {
            val text = resources.getString(R.string.confirm_option_change_info_text, it)
            append(text)
            setSpan(
                StyleSpan(android.graphics.Typeface.BOLD),
                0,
                text.indexOf(it) - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                StyleSpan(android.graphics.Typeface.BOLD),
                text.indexOf(it) + it.length + 1,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Set to true only when submit is called without both consents.
     */
    private val validationError = MutableLiveData(false)
    val termsAccepted = MutableLiveData(false)
    val privacyAccepted = MutableLiveData(false)

    /**
     * Both sources compute validationError AND NOT field, so the flag is true only for an
     * unchecked box after a failed submit. Example: submitting with terms unchecked sets
     * termsConsentEnabled to true, and checking terms sets it back to false.
     */
    private fun createConsentLiveData(field: MutableLiveData<Boolean>) = MediatorLiveData<Boolean>().also {
        it.addSource(
            validationError,
            ConsentMediatorObserver(it, field)
        )
        it.addSource(field) { field ->
            it.value = !field && validationError.value!!
        }
    }

    val termsConsentEnabled: MediatorLiveData<Boolean> = createConsentLiveData(termsAccepted)
    val privacyConsentEnabled: MediatorLiveData<Boolean> = createConsentLiveData(privacyAccepted)

    // region events
    val goBackEvent = SingleLiveEvent<Boolean>()
    val reloadEvent = SingleLiveEvent<Boolean>()
    val retryEvent = SingleLiveEvent<Boolean>()

    val orderPending = SingleLiveEvent<Boolean>()
    val orderDone = SingleLiveEvent<Boolean>()
    val orderFailed = SingleLiveEvent<Boolean>()
    // endregion

    private fun endProcessing(strategy: ExitStrategy) {
        // The strategy is set before processing turns false, so observers reacting to processing
        // already read the new strategy.
        exitStrategy = strategy
        processing.value = false
    }

    private fun beginProcessing() {
        processing.value = true
        exitStrategy = ExitStrategy.STAY
    }

    /**
     * Safe to use !! here because both values start as false.
     */
    fun isSubmittable(): Boolean = termsAccepted.value!! && privacyAccepted.value!!

    /**
     * Wird vom Benutzer angestoßen. Sind alle Bedingungen akzeptiert, wird die Bestellung mit den ausgewählten
     * Optionen beim Server erzeugt:
     *
     * 1. Scheitert die Bestellung, so wird dies der UI durch [orderFailed] mitgeteilt.
     * 2. Gelingt die Bestellung, werden die Kundendaten neu geladen; danach wird [reloadEvent] ausgelöst.
     *
     * Andernfalls wird ein Validierungsfehler gesetzt.
     */
    fun submit() {
        if (isSubmittable()) {
            beginProcessing()
            exitStrategy = ExitStrategy.STAY

            // Treats an emitted false and an error the same way, as a failed order.
            checkoutModel.placeOrder(checkoutData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Action1<Boolean> {
                        when (it) {
                            true -> onOrderSucceeded()
                            false -> onOrderFailed()
                        }
                    },
                    Action1<Throwable> { onOrderFailed() }
                )
        } else {
            validationError.value = true
        }
    }

    /**
     * UI-Reaktion auf Auftragsfehler.
     */
    fun onOrderFailed() {
        // Ends with GO_BACK and clears orderPending before signalling the failure.
        endProcessing(ExitStrategy.GO_BACK)
        orderPending.value = false
        orderFailed.value = true
    }

    /**
     * UI-Reaktion auf einen erfolgreichen Auftrag; die Kundendaten werden neu geladen, bei einem Fehler
     * ein zweites Mal.
     */
    fun onOrderSucceeded() {
        // Both events fire before the reload, so the UI learns of the order while customer data is
        // still loading.
        orderPending.value = true
        orderDone.value = true

        // If the first reload fails, it is retried once. Only a second failure reaches the retry
        // handler.
        performOrder {
            performOrder(createRetryErrorHandler())
        }
    }

    /**
     * Lädt die Kundendaten neu; bei einem Fehler wird [errorHandler] aufgerufen.
     */
    fun performOrder(errorHandler: (throwable: Throwable) -> Unit) {
        // Called on every attempt, so processing stays true between the first failure and the
        // retry.
        beginProcessing()

        customerModel.clearCacheAndLoad()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Action0 {
                    // A successful reload, whether on the first or second attempt, ends with
                    // RELOAD and fires reloadEvent.
                    endProcessing(ExitStrategy.RELOAD)
                    reloadEvent.value = true
                },
                Action1<Throwable> { errorHandler(it) }
            )
    }

    /**
     * Fehlerbehandlung, die die Verarbeitung mit [ExitStrategy.RELOAD] beendet und [retryEvent] auslöst.
     */
    fun createRetryErrorHandler(): (t: Throwable) -> Unit = {
        endProcessing(ExitStrategy.RELOAD)
        retryEvent.value = true
    }

    private class ConsentMediatorObserver(
        private val mediator: MediatorLiveData<Boolean>,
        private val source: MutableLiveData<Boolean>
    ) : Observer<Boolean> {

        /**
         * t is the validation error value, and source is the consent field it is combined with.
         */
        override fun onChanged(t: Boolean) {
            mediator.value = t && !source.value!!
        }
    }

    /**
     * Sorts in ascending sortOrder. Every element must be an OptionGroupType, or the cast throws.
     */
    class OptionGroupComparator<T> : Comparator<T> {
        override fun compare(p0: T, p1: T): Int {
            return compareValues((p0 as OptionGroupType).sortOrder, (p1 as OptionGroupType).sortOrder)
        }
    }

    /**
     * GO_BACK is the initial state and the result after a failed order. STAY holds while
     * processing runs, and RELOAD follows a finished or failed reload.
     */
    enum class ExitStrategy {
        GO_BACK, STAY, RELOAD
    }
}
