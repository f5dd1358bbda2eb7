/*
 * Turns the customer and contract streams of CustomerModel into LiveData fields that the contract
 * screen binds to. Both streams are subscribed in init, do their work on the IO scheduler and
 * deliver on the main thread, where LiveData.value may be assigned. Each contract is unpacked into
 * formatted date strings, a product-state label and the termination and prolongation URLs. The
 * activity reads those URLs when a NavigationEvent arrives on navigationEvents. All subscriptions
 * are collected in one CompositeSubscription and dropped in onCleared.
 */
package de.talvovio.meincongstar.features.mycontract

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

import androidx.lifecycle.ViewModel

import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.util.addTo
import de.talvovio.penny.R

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class MyContractViewModel @ViewModelInject constructor(
    context: Context,
    private val customerModel: CustomerModel,
    @param:Date private val dateTimeFormatter: DateTimeFormatter,
    viewAndEventTracking: ViewAndEventTracking
) :
    ViewModel() {

    /**
     * The two web flows the activity can open; each maps to one of the URL fields below.
     */
    enum class NavigationEvent {
        TERMINATE_CONTRACT, PROLONG_CONTRACT
    }

    /**
     * Every field starts as null and stays null until the matching stream emits, so bindings and
     * readers must accept null.
     */
    val customerNumber = MutableLiveData<String?>(null)
    val contract = MutableLiveData<Contract?>(null)
    val productState = MutableLiveData<String?>(null)
    val earliestEndDate = MutableLiveData<String?>(null)
    val startDateService = MutableLiveData<String?>(null)
    val endDateRequested = MutableLiveData<String?>(null)
    val lastTerminationPeriod = MutableLiveData<String?>(null)

    val navigationEvents = SingleLiveEvent<NavigationEvent>()

    val terminationUrl = MutableLiveData<String?>(null)
    val prolongationUrl = MutableLiveData<String?>(null)

    private val subscriptions = CompositeSubscription()

    init {
        customerModel.getCustomerObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null customer sets the number back to null instead of keeping the previous
                // one.
                customerNumber.value = it?.customerNo
            }, { Timber.e(it, "Could not get customer data from CustomerModel") })
            .addTo(subscriptions)

        customerModel.getContractObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateFromContract(context, it) },
                { Timber.e(it, "Could not get contract data from ContractModel") })
            .addTo(subscriptions)
    }

    /**
     * Inserts the formatted date into the localized template, then locates the date inside the
     * result to compute span bounds. For example, a ten-character date text found at index 10
     * gives bounds 10 to 20.
     */
    private fun formatLastTerminationPeriod(context: Context, lastDateOfNotice: LocalDate): String {
        val dateString = dateTimeFormatter.format(lastDateOfNotice)
        val stringWithString = context.getString(
            R.string.my_contract_last_termination_period_date_info_text,
            dateString
        )

        return SpannableStringBuilder().apply {
            append(stringWithString)
            // With ignoreCase false this finds the first exact occurrence; if the date text
            // appears twice, only the first one is marked.
            val startIndexOfLastPeriodDate = stringWithString.indexOf(
                dateString, 0, false
            )
            val endIndexOfLastPeriodDate = startIndexOfLastPeriodDate+ dateString.length
            setSpan(
                StyleSpan(Typeface.BOLD),
                startIndexOfLastPeriodDate,
                endIndexOfLastPeriodDate,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }.toString()
    }

    /**
     * A null contract leaves every field as it was. For a non-null contract, any date that is null
     * is skipped, so its LiveData keeps the value from an earlier contract rather than being
     * cleared.
     */
    private fun updateFromContract(context: Context, contract: Contract?) {
        contract?.let {
            this.contract.value = contract
            productState.value = context.getString(contract.productState!!.nameResId, "")
            it.earliestEndDate?.let { earliestEndDate.value = dateTimeFormatter.format(it) }
            it.startDateService?.let { startDateService.value = dateTimeFormatter.format(it) }
            it.endDateRequested?.let { endDateRequested.value = dateTimeFormatter.format(it) }
            it.lastTerminationPeriodDate?.let {
                lastTerminationPeriod.value = formatLastTerminationPeriod(
                    context, lastDateOfNotice = it
                )
            }
            // Both URLs come from the same links object; when links is null, the URLs set by an
            // earlier contract remain.
            it.links?.let { links ->
                this.terminationUrl.value = links.terminationUrl
                this.prolongationUrl.value = links.prolongationUrl
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing unsubscribes both streams so their callbacks stop writing into this ViewModel
        // once it is no longer used.
        subscriptions.clear()
    }

}
