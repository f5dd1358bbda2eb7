/*
 * Runs the option mixer screen. It builds the bar, current-mix and new-mix child models from the
 * shared customer and checkout models, then seeds the checkout with one starting option for each
 * valid group type. Both these starting picks and later bar change events reach
 * checkout.selectOption through updateOption. Checkout selections drive hasBookedOptions, and the
 * customer's service drives madeiraFlag, and both are set on the main thread. onCleared ends the
 * Rx subscriptions and clears the bars model.
 */
package de.talvovio.meincongstar.features.options.mixer

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.meincongstar.features.currentmix.CurrentMixViewModel
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.options.checkout.CheckoutModel
import de.talvovio.meincongstar.features.options.checkout.ConfirmOrderActivity
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.database.Option
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class MixerViewModel @ViewModelInject constructor(
        context: Context,
        private val customer: CustomerModel,
        private val checkout: CheckoutModel
) : ViewModel() {

    val bars: MixerBarsViewModel
    val currentMix: CurrentMixViewModel
    val newMix: NewMixViewModel
    val madeiraFlag: MutableLiveData<Boolean>
    val hasBookedOptions: MutableLiveData<Boolean>

    private val subscriptions: CompositeSubscription

    init {
        val resources = context.resources
        bars = MixerBarsViewModel(context, customer)
        currentMix = CurrentMixViewModel(resources, customer)
        newMix = NewMixViewModel(context, customer, checkout)
        madeiraFlag = MutableLiveData(false)
        hasBookedOptions = MutableLiveData(false)

        subscriptions = CompositeSubscription()

        //
        // We will go through all the groups that got selected
        // and define an initial setting for the options of these groups.
        //

        subscriptions.add(customer.validOptionGroupTypesObservable
            .flatMapIterable<OptionGroupType> {
                it
            }
            .subscribe {
                //
                // Try to find a booked option
                //
                val groupedOptions = customer.getBookedOptionsByGroupType(it)
                // The result is null when nothing fits, for example when the only booked option
                // has status TERMINATION_PLACED, or when there are several and none is ORDERED.
                val bookedOption = pickBookedOption(groupedOptions)

                //
                // If there is no booked option, null is passed on
                //
                val optionToSelect = bookedOption

                // initOption runs for every group, even with null, so each group gets a checkout
                // entry. The option is then selected only if it is non-null and has a group type.
                this.checkout.initOption(optionToSelect, it)
                optionToSelect?.groupType?.let { groupType ->
                    this.updateOption(groupType, optionToSelect.id)
                }
            })

        subscriptions.add(checkout.selectedOptionsObservable
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // This is true whenever the checkout holds at least one selection, whether it
                    // was booked or picked in the mixer.
                    hasBookedOptions.setValue(!it.isEmpty())
                })

        subscriptions.add(customer.getServiceObservable()
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    madeiraFlag.setValue(it.presentation == ServicePresentation.MADEIRA)
                })

        observeBarSelection()
    }

    /**
     * Decides which booked option preselects a group: none for an empty list, the single entry
     * unless its termination is placed, and otherwise the first ORDERED entry.
     */
    private fun pickBookedOption(bookedOptions: List<BookedOption>): Option? {
        if (bookedOptions.isEmpty()) {
            return null
        } else if (bookedOptions.size == 1) {
            //
            // If there is only one then it doesn't matter
            // if it got selected or booked
            //
            return bookedOptions[0].takeIf { it.status != Status.TERMINATION_PLACED }?.option
        } else {
            //
            // If there are more than one, pick the ordered option.
            //
            return findOrderedOption(bookedOptions)?.option
        }
    }

    /**
     * Scans in list order and returns the first ORDERED match, so any later ORDERED entries are
     * ignored.
     */
    private fun findOrderedOption(bookedOptions: List<BookedOption>): BookedOption? {
        bookedOptions.forEach {
            if (it.status == Status.ORDERED) {
                return it
            }
        }

        return null
    }

    private fun observeBarSelection() {
        // observeForever takes no lifecycle owner, so bar changes arrive whatever the state of any
        // screen. Null events are skipped.
        bars.changeEvents.observeForever {
            it?.let {
                updateOption(it.groupType, it.optionId)
            }
        }
    }

    private fun updateOption(optionGroupType: OptionGroupType, optionId: String) {
        // The id is resolved to an option through the customer model before it is handed to
        // checkout with its group type.
        checkout.selectOption(customer.getOptionById(optionId), optionGroupType)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() unsubscribes all three subscriptions but leaves the composite usable.
        subscriptions.clear()
        bars.onCleared()
    }

    fun openConfirmOrder(context: Context) {
        val intent = Intent(context, ConfirmOrderActivity::class.java)
        // The checkout data travels as an intent extra under the key "checkoutData".
        intent.putExtra("checkoutData", checkout.checkoutData)
        context.startActivity(intent)
    }

}
