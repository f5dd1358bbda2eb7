/*
 * Holds the data pass being checked out, derives its display values, runs the booking request and
 * reduces the outcome to one NextAction for the screen. The pass is read from SavedStateHandle
 * under "extra data pass", and the other properties are computed from it in declaration order.
 * bookDataPass shows loading, drops any earlier request and subscribes to BookDataPassModel. On
 * success it clears the "/dataconsumption" cache and refreshes consumption, and any failure goes
 * through handleBookingError. Every stage is reported to DataPassTracking: viewed, started, then
 * succeeded or failed.
 */
package de.talvovio.meincongstar.features.bookdatapasses

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.bookdatapasses.mars.BookDataPassError
import de.talvovio.meincongstar.features.consumption.data.DataConsumptionModel
import de.talvovio.meincongstar.shared.database.BulletItem
import de.talvovio.meincongstar.shared.database.DataPass
import de.talvovio.meincongstar.shared.database.WipeDataModel
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.shared.tracking.DataPassTracking
import de.talvovio.meincongstar.shared.tracking.FirebaseAnalyticsDataPassBookingErrorReason
import de.talvovio.penny.R
import java.math.BigDecimal
import rx.Subscription

class DataPassCheckoutViewModel @ViewModelInject constructor(
    private val bookDataPassModel: BookDataPassModel,
    private val wipeDataModel: WipeDataModel,
    private val dataConsumptionModel: DataConsumptionModel,
    val dataPassTracking: DataPassTracking,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The !! throws if the key is missing. This must stay the first property, because the ones
     * below read it during construction.
     */
    val dataPass: DataPass = savedStateHandle.get<DataPass>("extra data pass")!!
    val titleResId = if (dataPass.isSpeedOn) R.string.book_datapass_title_speedon else R.string.book_datapass_title

    val title = dataPass.title
    /**
     * divideAndRemainder returns a two-element array of quotient and remainder. For an amount of
     * 2.05 this gives 2 and 0.05.
     */
    private val priceDivisionResult = BigDecimal.valueOf(dataPass.price.amount)
        .divideAndRemainder(BigDecimal.ONE)
    val priceEuros = priceDivisionResult.first().toInt().toString()
    /**
     * The remainder is multiplied by 100 and truncated: 0.05 becomes 5, then padStart gives "05",
     * and 0.99 gives "99". Any digits beyond cents are dropped.
     */
    val priceCents = priceDivisionResult.last().multiply(BigDecimal.valueOf(100)).toInt().toString().padStart(2, '0')
    val currency = dataPass.price.currency

    /**
     * True only while a booking is in flight. Both the success and error paths reset it to false.
     */
    val loading = MutableLiveData(false)
    val bullets: List<BulletItemWrapper> =
        dataPass.bullets.map { BulletItemWrapper(it) }

    val nextAction = SingleLiveEvent<NextAction>()

    /**
     * The only live booking request. It is replaced on every bookDataPass call and released in
     * onCleared.
     */
    private var bookingSubscription: Subscription? = null

    /**
     * Runs once per view model instance, after all properties above are initialised.
     */
    init {
        dataPassTracking.trackCheckoutViewed(dataPass)
    }

    /**
     * Returns null when no BookDataPassError has this code, and null falls into the general-error
     * branch below.
     */
    private fun findBookErrorByCode(errorCode: String): BookDataPassError? {
        return BookDataPassError.values().firstOrNull { it.code == errorCode }
    }

    private fun handleBookingError(throwable: Throwable) {
        // Only a MarsError with a known code gets a specific action. Product change is tracked as
        // TECHNICAL but still shows its own info dialog. Anything else maps to TECHNICAL plus the
        // general error.
        val (reason, action) = if (throwable is MarsError) {
            val error = findBookErrorByCode(throwable.errorCode)
            when (error) {
                BookDataPassError.INSUFFICIENT_BALANCE -> {
                    Pair(
                        FirebaseAnalyticsDataPassBookingErrorReason.INSUFFICIENT_BALANCE,
                        NextAction.SHOW_INSUFFICIENT_BALANCE_ERROR_MESSAGE
                    )
                }
                BookDataPassError.ACTIVE_DATAPASS_ALREADY_PRESENT -> {
                    Pair(
                        FirebaseAnalyticsDataPassBookingErrorReason.ALREADY_BOOKED,
                        NextAction.SHOW_INFO_MESSAGE_ALREADY_ACTIVE_DATAPASS_PRESENT
                    )
                }
                BookDataPassError.AMIDST_PRODUCT_CHANGE -> {
                    Pair(
                        FirebaseAnalyticsDataPassBookingErrorReason.TECHNICAL,
                        NextAction.SHOW_INFO_MESSAGE_AMIDST_PRODUCT_CHANGE
                    )
                }
                else -> {
                    Pair(
                        FirebaseAnalyticsDataPassBookingErrorReason.TECHNICAL,
                        NextAction.SHOW_GENERAL_ERROR_MESSAGE
                    )
                }
            }
        } else {
            Pair(
                FirebaseAnalyticsDataPassBookingErrorReason.TECHNICAL,
                NextAction.SHOW_GENERAL_ERROR_MESSAGE
            )
        }

        // Failure is tracked first, and loading is cleared before the action is emitted, so the
        // observer reacts with loading already off.
        dataPassTracking.trackBookingFailed(dataPass, reason)
        loading.value = false
        nextAction.value = action
    }

    override fun onCleared() {
        super.onCleared()
        bookingSubscription?.unsubscribe()
    }

    fun bookDataPass(
        context: Context
    ) {
        // Tracked and loading shown before the request is created, including on retry from the
        // error dialog.
        dataPassTracking.trackBookingStarted(dataPass)
        loading.value = true

        // Drops a previous request so a retry never leaves two subscriptions delivering results.
        bookingSubscription?.unsubscribe()

        // Catches exceptions thrown synchronously while building or subscribing, and routes them
        // to the same handler as asynchronous errors.
        try {
            bookingSubscription = bookDataPassModel
                .bookDataPass(context, dataPass)
                .subscribe(
                    {
                        dataPassTracking.trackBookingSucceeded(dataPass)
                        // Clears the cached consumption entry before refresh is called. Keep this
                        // order.
                        wipeDataModel.clearHttpCache("/dataconsumption")
                        dataConsumptionModel.refresh()

                        loading.value = false
                        nextAction.value = NextAction.SHOW_SUCCESS_MESSAGE
                    },
                    {
                        // error handling
                        handleBookingError(it)
                    }
                )
        } catch (t: Throwable) {
            handleBookingError(t)
        }
    }

    /**
     * The activity handles SHOW_GENERAL_ERROR_MESSAGE through its else branch.
     */
    enum class NextAction {
        SHOW_SUCCESS_MESSAGE,
        SHOW_INFO_MESSAGE_ALREADY_ACTIVE_DATAPASS_PRESENT,
        SHOW_INFO_MESSAGE_AMIDST_PRODUCT_CHANGE,
        SHOW_INSUFFICIENT_BALANCE_ERROR_MESSAGE,
        SHOW_GENERAL_ERROR_MESSAGE
    }

    /**
     * Wraps one BulletItem per entry of dataPass.bullets, keeping their order.
     */
    class BulletItemWrapper(val bulletItem: BulletItem)
}
