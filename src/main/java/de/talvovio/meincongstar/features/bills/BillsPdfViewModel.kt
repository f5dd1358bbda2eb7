/*
 * Holds the state of a screen that shows bill PDFs in tabs. Bills kept in saved state are sorted
 * into tabs, and selecting a tab downloads that bill's PDF off the main thread. The result lands
 * in pdfFile, while one-off NextViewAction events tell the view what to change. Each download
 * start clears the earlier subscription, so only one download runs at a time.
 */
package de.talvovio.meincongstar.features.bills

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.android.material.tabs.TabLayout
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import androidx.lifecycle.map
import de.talvovio.meincongstar.features.bills.mars.Bill
import de.talvovio.meincongstar.features.bills.mars.BillType
import de.talvovio.meincongstar.shared.ui.tabs.CallbackTabSelectedListener
import de.talvovio.meincongstar.shared.network.MobileConnection
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.util.DateFormatter
import de.talvovio.penny.R
import java.io.File
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class BillsPdfViewModel @ViewModelInject constructor(
    private val mobileConnection: MobileConnection,
    private val billsModel: BillsModel,
    private val viewAndEventTracking: ViewAndEventTracking,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * Stored in SavedStateHandle so the spinner state survives process recreation; set true when a
     * download starts and false on either outcome.
     */
    val showProgress = savedStateHandle.getLiveData("showProgress", false)

    /**
     * Holds at most the running download; cleared before each new download and when the ViewModel
     * is cleared.
     */
    private val subscriptions = CompositeSubscription()

    val nextViewAction = SingleLiveEvent<NextViewAction>()

    private val bill = savedStateHandle.getLiveData("bill", emptyList<Bill>())
    /**
     * Sorting by an enum type follows its declaration order, so tab positions line up with this
     * sorted list rather than with the stored order.
     */
    val bills = bill.map { bs -> bs.sortedBy { it.type } }

    val pdfFile = savedStateHandle.getLiveData<File?>("pdf")

    val showTabLayout = bills.map { it.isNotEmpty() }

    /**
     * With no bills the period falls back to an empty string before formatting.
     */
    val toolbarTitle =
        bills.map { DateFormatter.formatPeriod(it.firstOrNull()?.period ?: "") }

    /**
     * One title resource per bill in the same order, so tab index i maps to bills[i]; types other
     * than BILL and EVN share one generic title.
     */
    val tabs = bills.map { bills ->
        bills.map {
            when (it.type) {
                BillType.BILL -> R.string.bills_show_pdf_bill_tab_title
                BillType.EVN -> R.string.bills_show_pdf_evn_tab_title
                else -> R.string.bills_show_pdf_other_tab_title
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unsubscribes a running download so its callbacks never write to the LiveData of a
        // cleared ViewModel.
        subscriptions.clear()
    }

    fun createTabSelectedListener(): TabLayout.OnTabSelectedListener {

        return CallbackTabSelectedListener(Action1 {
            // Selecting a tab cancels an earlier download and starts a new one, so only the
            // selected bill sets pdfFile.
            bills.value?.get(it.position)?.let { bill ->
                startPdfDownload(bill)
                // Tracking runs after the download has started; unknown types are only logged.
                when (bill.type) {
                    BillType.BILL -> viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_OPEN_INVOICE_PDF)
                    BillType.EVN -> viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_EVN)
                    else -> Timber.i("Could not track unknown bill type")
                }
            }
        })

    }

    private fun startPdfDownload(bill: Bill) {
        // clear() unsubscribes the previous download but keeps the composite usable for the add
        // below.
        subscriptions.clear()
        showProgress.value = true
        nextViewAction.value = NextViewAction.SET_CHILDREN_CLICKABLE
        subscriptions.add(
            billsModel.createObservable(bill)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // On success the file is kept in saved state, then the options menu is
                        // refreshed and children are made clickable again.
                        pdfFile.value = it
                        showProgress.value = false
                        nextViewAction.value = NextViewAction.UPDATE_OPTIONS_MENU
                        nextViewAction.value = NextViewAction.SET_CHILDREN_CLICKABLE
                    },
                    {
                        showProgress.value = false
                        nextViewAction.value = NextViewAction.HIDE_OPTIONS_MENU
                        // Connectivity is checked when the failure arrives: offline gives the
                        // network error, otherwise the generic error is shown.
                        if (mobileConnection.isConnected()) {
                            nextViewAction.value = NextViewAction.SHOW_ERROR
                        } else {
                            nextViewAction.value = NextViewAction.SHOW_NETWORK_ERROR
                        }
                    }
                )
        )
    }

    enum class NextViewAction {
        SHOW_NETWORK_ERROR,
        SHOW_ERROR,
        HIDE_OPTIONS_MENU,
        UPDATE_OPTIONS_MENU,
        SET_CHILDREN_CLICKABLE
    }
}
