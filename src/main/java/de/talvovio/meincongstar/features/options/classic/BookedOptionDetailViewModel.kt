/*
 * Backs the detail screen for one booked option. It reads the option id and group type from the
 * saved state and turns the customer model's observable for that option into LiveData. From that
 * LiveData it derives the name, status, dates, info text and button state through map and
 * combineLatest. Cancelling has two steps: the checkout model cancels the option, then the
 * customer data is reloaded, and the outcome reaches the view through viewActions. RX work is
 * subscribed on the io scheduler and observed on the main thread before LiveData is written.
 * Subscriptions from the cancel and reload flows are held in one CompositeSubscription that is
 * released in onCleared.
 */
package de.talvovio.meincongstar.features.options.classic

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.livedata.combineLatest
import de.talvovio.livedata.map
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.options.checkout.CheckoutModel
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.util.RXLiveData
import de.talvovio.meincongstar.shared.util.ResourceFormatter.format
import de.talvovio.meincongstar.shared.util.toLiveData
import de.talvovio.penny.R
import org.threeten.bp.format.DateTimeFormatter
import rx.Completable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class BookedOptionDetailViewModel @ViewModelInject constructor(
        val application: Application,
        private val savedStateHandle: SavedStateHandle,
        private val customerModel: CustomerModel,
        private val checkoutModel: CheckoutModel,
        @Date val dateFormatter: DateTimeFormatter,
        private val viewAndEventTracking: ViewAndEventTracking
) :
        ViewModel() {
    val bookedOption: RXLiveData<BookedOption?>
    val optionName: LiveData<String?>
    val statusIcon: LiveData<Int?>
    val statusText: LiveData<String?>
    val formattedEarliestChangeDate: LiveData<String?>
    val loading = MutableLiveData(false)
    /**
     * Both flags start false and are always set and reset together. Cancelling also gates
     * cancelButtonEnabled, so the button stays off while a cancel or a reload is running.
     */
    val cancelling = MutableLiveData(false)
    val cancelButtonEnabled: LiveData<Boolean?>
    val formattedBookedSinceDate: LiveData<String?>
    val infoText: LiveData<CharSequence?>
    /**
     * One-off commands for the view: the confirm dialog, the result message, or the retry popup
     * after a failed reload.
     */
    val viewActions = SingleLiveEvent<ViewAction?>()

    enum class ViewAction {
        SHOW_CONFIRM_DIALOG,
        SHOW_SUCCESS_MESSAGE,
        SHOW_FAILURE_MESSAGE, SHOW_RETRY_POPUP
    }

    private val subscriptions: CompositeSubscription = CompositeSubscription()
    /**
     * If the optionId key is missing, the id falls back to 0, and the option observable is then
     * requested for id 0.
     */
    private val optionId: Int = savedStateHandle.get("optionId") ?: 0
    /**
     * May be null, in which case trackCancelResult records nothing.
     */
    private val optionGroupType: OptionGroupType? = savedStateHandle["optionGroupType"]

    override fun onCleared() {
        // Drops in-flight cancel and reload work so that its callbacks no longer write LiveData
        // after the ViewModel is cleared.
        subscriptions.unsubscribe()
        super.onCleared()
    }

    private fun trackCancelResult(success: Boolean) {
        // Each listed group type maps to its own cancel event, carrying the success flag. Any
        // other type falls into the empty else branch and is not tracked.
        optionGroupType?.let {
            when (it) {
                OptionGroupType.DATA -> viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_BOOKED_DATA_CANCEL, success)
                OptionGroupType.TELEPHONY -> viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_BOOKED_PHONE_CANCEL, success)
                OptionGroupType.SMS -> viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_BOOKED_MESSAGE_CANCEL, success)
                OptionGroupType.TALVOVIO_TO_TALVOVIO -> viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_BOOKED_C2C_CANCEL, success)
                OptionGroupType.MUSIC -> viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_BOOKED_MUSIC_CANCEL, success)
                OptionGroupType.TELEPHONY_AND_SMS -> viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_BOOKED_PHONE_AND_MESSAGE_CANCEL, success)
                OptionGroupType.VIDEO -> viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_BOOKED_VIDEO_CANCEL, success)
                else -> {
                }
            }
        }
    }

    fun cancelBooking() {
        // Does nothing until the option has loaded.
        bookedOption.value?.let {
            cancelling.value = true
            loading.value = true
            // The Boolean from cancelOption picks the message. toCompletable waits for the cancel
            // to finish, and only then does andThen start the customer reload.
            subscriptions.add(checkoutModel.cancelOption(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { success: Boolean ->
                        viewActions.setValue(
                                if (success) {
                                    // The result is tracked before the matching message action is
                                    // emitted.
                                    trackCancelResult(true)
                                    ViewAction.SHOW_SUCCESS_MESSAGE
                                } else {
                                    trackCancelResult(false)
                                    ViewAction.SHOW_FAILURE_MESSAGE
                                }
                        )
                    }
                    .toCompletable()
                    .andThen(customerModel.clearCacheAndLoad()
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorResumeNext {
                                // A failed reload after the cancel is absorbed here: the retry
                                // popup is requested and the chain completes, so the flags below
                                // still reset.
                                viewActions.setValue(ViewAction.SHOW_RETRY_POPUP)
                                Completable.complete()
                            }
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        cancelling.value = false
                        loading.value = false

                        // This starts a second reload, which sets both flags to true again for its
                        // duration.
                        reloadCustomerData()
                    })
        }
    }

    fun reloadCustomerData() {
        loading.value = true
        // Setting cancelling as well keeps the cancel button disabled during the reload.
        cancelling.value = true
        subscriptions.add(customerModel.clearCacheAndLoad()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            cancelling.value = false
                            loading.value = false
                            // Subscribes to bookedOption again only after a successful reload,
                            // once both flags are cleared.
                            bookedOption.subscribe()
                        }
                ) { throwable: Throwable? ->
                    cancelling.value = false
                    loading.value = false
                    viewActions.setValue(ViewAction.SHOW_RETRY_POPUP)
                }
        )
    }

    fun requestCancelConfirmation() {
        // Without a loaded option there is nothing to cancel, so no dialog is requested.
        if (bookedOption.value != null) {
            viewActions.setValue(ViewAction.SHOW_CONFIRM_DIALOG)
        }
    }

    init {
        bookedOption = customerModel.getBookedOptionObservable(optionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).toLiveData(true)
        // Yields an empty string when either the booked option or its inner option is null.
        optionName = bookedOption.map("") { bookedOption: BookedOption? ->
            bookedOption?.option?.name
                    ?: ""
        }
        val status: LiveData<Status?> = bookedOption.map { option: BookedOption? ->
            val status = option?.status
            // A status outside these three, null included, is logged as an error but still passed
            // on. The derived values below then fall to their default branches.
            if (!listOf(Status.ACTIVE, Status.TERMINATION_PLACED, Status.ORDERED)
                            .contains(status)) {
                Timber.e("Illegal status for bookedOption: %s", option)
            }
            status
        }
        // 0 is used when there is no status.
        statusIcon = status.map(0) { it?.iconResId ?: 0 }
        statusText = status.map("") { application.getString(it?.nameResId ?: 0, "") }
        formattedEarliestChangeDate = bookedOption.map(null as String?) { bookedOption: BookedOption? ->
            val earliestChangeDate = bookedOption!!.earliestChangeDate
            earliestChangeDate?.let { dateFormatter.format(it) }
        }
        formattedBookedSinceDate = combineLatest(status, bookedOption) { status: Status?, bo: BookedOption? ->
            if ((status === Status.ACTIVE || status === Status.TERMINATION_PLACED) && bo != null) {
                bo.startDate?.let { dateFormatter.format(it) }
            } else {
                null
            }
        }
        val formattedRequestedEndDate = combineLatest(status, bookedOption) { type: Status?, bo: BookedOption? ->
            if (type == Status.TERMINATION_PLACED) {
                bo?.endDateRequested?.let { dateFormatter.format(it) }
            } else {
                ""
            }
        }
        infoText = combineLatest(status, formattedRequestedEndDate) { status: Status?, date: String? ->
            when (status) {
                Status.ACTIVE -> application.getString(R.string.option_booked_info_text_active)
                // A missing requested end date produces an empty info text instead of calling
                // format with null.
                Status.TERMINATION_PLACED -> date?.let {
                    format(application,
                            R.string.option_booked_info_text_temination_placed,
                            it)
                } ?: ""
                Status.ORDERED -> application.getString(R.string.option_booked_info_text_ordered)
                else -> ""
            }
        }
        // Enabled only when the option allows cancelling and cancelling is exactly false. A null
        // cancelling value disables the button.
        cancelButtonEnabled = combineLatest(bookedOption, cancelling) { bookedOption: BookedOption?, cancelling: Boolean? ->
            bookedOption!!.allowCancel && cancelling == false
        }
    }
}
