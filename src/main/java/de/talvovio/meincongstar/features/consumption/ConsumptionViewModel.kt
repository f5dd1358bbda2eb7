/*
 * Holds the label state for a consumption screen as LiveData, with a busy flag and a subscription
 * container that subclasses fill and that is cleared when the model is cleared. At construction it
 * observes the id of the current contract with observeForever, and it turns busy off when that id
 * changes after the first value. showInfoText and showInfoBox set the info fields together, and
 * resetValues clears them. Subclasses supply the string resources, consumptionInfo and refresh.
 */
package de.talvovio.meincongstar.features.consumption

import android.app.Application
import android.content.res.Resources
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.shared.util.RXLiveData
import de.talvovio.meincongstar.shared.util.toLiveData
import rx.subscriptions.CompositeSubscription

abstract class ConsumptionViewModel(
    val application: Application,
    contractModel: ContractModel
) : ViewModel() {

    @StringRes
    abstract fun getPrimaryStringResId() : Int

    @StringRes
    abstract fun getSecondaryStringResId() : Int

    /**
     * Resolved once from the application, then used by showInfoText and showInfoBox to turn
     * resource ids into strings.
     */
    val resources: Resources = application.resources

    // Labels
    val headline = MutableLiveData<CharSequence?>(null)
    val subtitle = MutableLiveData<String?>(null)
    val caption = MutableLiveData<String?>(null)
    val infoText = MutableLiveData<CharSequence?>(null)
    val infoTextOptional = MutableLiveData<String?>(null)
    val infoTextIcon = MutableLiveData<Int?>(null)
    val infoTextLinkVisible = MutableLiveData<Boolean?>(null)

    /**
     * Starts as false, and toggleBusy relies on it never holding null.
     */
    open val busy = MutableLiveData(false)

    abstract val consumptionInfo: LiveData<CharSequence?>

    /**
     * Subclasses add their subscriptions here, and onCleared clears them all together.
     */
    protected val disposables: CompositeSubscription = CompositeSubscription()

    /**
     * Each emitted contract is reduced to its id, and repeated ids are dropped, so the observer
     * only sees changes.
     */
    private val contractId : RXLiveData<String> = contractModel.getCurrentContract().map(ContractIdMapper.INSTANCE).distinctUntilChanged().toLiveData(false)
    private var lastContractId: String? = null
    private val contractIdObserver = Observer<String> {
        // The first id is only recorded. A later different id, such as "A" followed by "B", sets
        // busy back to false.
        if(lastContractId != null && it != lastContractId) {
            busy.value = false
        }
        lastContractId = it
    }

    fun toggleBusy() {
        // The !! throws if busy was ever set to null.
        busy.value = busy.value!!.not()
    }

    open fun loadConsumption() {
    }

    override fun onCleared() {
        // An observeForever observer is not tied to any lifecycle, so it must be removed by hand
        // here or it keeps this model referenced.
        contractId.removeObserver(contractIdObserver)
        disposables.clear()
        super.onCleared()
    }

    /**
     * Headline is not cleared here, so subclasses clear it themselves.
     */
    protected open fun resetValues() {
        subtitle.value = null
        caption.value = null
        infoText.value = null
        infoTextOptional.value = null
        infoTextIcon.value = null
        infoTextLinkVisible.value = null
    }

    /**
     * Sets only the mandatory text: the optional text is cleared and the link is hidden, but the
     * icon keeps its previous value.
     */
    fun showInfoText(@StringRes infoTextResId: Int) {
        infoText.value = resources.getString(infoTextResId)
        infoTextOptional.value = null
        infoTextLinkVisible.value = false
    }

    /**
     * Writes all four info fields, so nothing is left over from an earlier call.
     */
    fun showInfoBox(@DrawableRes icon: Int?, optionalText: String?, @StringRes mandatoryText: Int, linkVisible: Boolean) {
        infoTextIcon.value = icon
        infoText.value = resources.getString(mandatoryText)
        infoTextOptional.value = optionalText
        infoTextLinkVisible.value = linkVisible
    }

    abstract fun refresh()

    /**
     * This block comes after all the property initializers, so contractId and contractIdObserver
     * already exist when it runs.
     */
    init {
        contractId.observeForever(contractIdObserver)
    }
}
