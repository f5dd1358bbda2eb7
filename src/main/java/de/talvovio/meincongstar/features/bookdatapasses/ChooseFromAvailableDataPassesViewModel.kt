/*
 * Loads the bookable passes through BookDataPassModel and exposes the title, loading flag and list
 * items as LiveData for data binding. One-off navigation or dialog requests go out as NextAction
 * values on nextActions. It also serves as the list's click listener. The single stored
 * Subscription lets a reload or onCleared cancel an earlier request.
 */
package de.talvovio.meincongstar.features.bookdatapasses

import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.shared.ui.list.ItemClickListener
import de.talvovio.meincongstar.shared.database.DataPass
import de.talvovio.meincongstar.shared.tracking.DataPassTracking
import de.talvovio.meincongstar.shared.tracking.FirebaseAnalyticsDataPassType
import de.talvovio.penny.R
import rx.Subscription

class ChooseFromAvailableDataPassesViewModel @ViewModelInject constructor(
    private val context: Context,
    private val bookDataPassModel: BookDataPassModel,
    private val dataPassTracking: DataPassTracking
) : ViewModel(), ItemClickListener<ChooseFromAvailableDataPassesViewModel.DataPassItem> {
    /**
     * Holds at most one load: it is replaced by each loadDataPasses call and unsubscribed in
     * onCleared.
     */
    private var subscription: Subscription? = null

    val titleRes = MutableLiveData(R.string.book_datapass_title)
    val loading = MutableLiveData(false)
    val dataPassItems = MutableLiveData<List<DataPassItem>>(emptyList())
    val nextActions = SingleLiveEvent<NextAction>()

    class DataPassItem(val dataPass: DataPass)

    enum class NextActionType {
        NAVIGATE_TO_CHECKOUT,
        SHOW_BOOKING_NOT_POSSIBLE_MESSAGE,
        SHOW_GENERAL_ERROR_MESSAGE,
    }

    /**
     * dataPass is set only for NAVIGATE_TO_CHECKOUT; the two message types leave it null.
     */
    class NextAction(val type: NextActionType, val dataPass: DataPass? = null)

    override fun onCleared() {
        super.onCleared()

        subscription?.unsubscribe()
    }

    /**
     * The click is tracked before navigation is requested; view and position are ignored.
     */
    override fun onItemClick(view: View, position: Int, item: DataPassItem) {
        dataPassTracking.trackDataPassSelected(item.dataPass)
        nextActions.value = NextAction(
            NextActionType.NAVIGATE_TO_CHECKOUT, item.dataPass
        )
    }

    /**
     * Calls API to retrieve all bookable data passes.
     */
    fun loadDataPasses() {
        // Clears old items first so a stale list isn't shown while the reload runs or after it
        // fails.
        dataPassItems.value = emptyList()

        // Cancels any earlier load so its late result can't overwrite this one.
        subscription?.unsubscribe()
        loading.value = true

        // Catches anything thrown synchronously while building or subscribing, since
        // loadBookableDataPasses declares @Throws, and routes it to the same error event as the
        // async path.
        try {
            subscription = bookDataPassModel.loadBookableDataPasses(context).subscribe(
                { passes ->
                    // a success happened, everything is fine
                    loading.value = false

                    // An empty result leaves the list empty and emits
                    // SHOW_BOOKING_NOT_POSSIBLE_MESSAGE.
                    val availableItems: Boolean = passes.isNotEmpty()

                    when (availableItems) {
                        true -> {
                            dataPassItems.value = passes.map { DataPassItem(it) }

                            // A single speed-on pass is enough: [regular, speedOn] selects the
                            // speed-on title and tracking type.
                            val hasSpeedOnPass =
                                passes.firstOrNull { it.isSpeedOn } != null

                            when (hasSpeedOnPass) {
                                true -> {
                                    titleRes.value = R.string.book_datapass_title_speedon
                                    dataPassTracking.trackDataPassListShown(FirebaseAnalyticsDataPassType.SPEED_ON)
                                }

                                else -> {
                                    // Set explicitly so that a previous speed-on load doesn't
                                    // leave its title behind.
                                    titleRes.value = R.string.book_datapass_title
                                    dataPassTracking.trackDataPassListShown(FirebaseAnalyticsDataPassType.DATAPASS)
                                }
                            }
                        }

                        else -> nextActions.setValue(
                            NextAction(
                                NextActionType.SHOW_BOOKING_NOT_POSSIBLE_MESSAGE
                            )
                        )
                    }
                },
                {
                    // Error
                    loading.value = false
                    // Any error from the model, including a non-successful HTTP response, ends
                    // here.
                    nextActions.value = NextAction(NextActionType.SHOW_GENERAL_ERROR_MESSAGE)
                })
        } catch (exception: Throwable) {
            loading.value = false
            nextActions.value = NextAction(NextActionType.SHOW_GENERAL_ERROR_MESSAGE)
        }
    }
}
