/*
 * Exposes the customer's booked and available options as live data and starts the checkout for an
 * option. Both streams subscribe on the IO scheduler and deliver on the main thread. Any error is
 * logged and replaced by an empty list, so observers see an empty list instead of an error.
 * Available options also pass a shared predicate. bookOption begins a fresh checkout and publishes
 * a navigation event that carries its data.
 */
package de.talvovio.meincongstar.features.options.classic

import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.options.checkout.CheckoutData
import de.talvovio.meincongstar.features.options.checkout.CheckoutModel
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.util.RXLiveData
import de.talvovio.meincongstar.shared.util.toLiveData
import timber.log.Timber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OptionCategoriesViewModel @ViewModelInject constructor(
        private val checkoutModel: CheckoutModel,
        customerModel: CustomerModel
) : ViewModel() {

	/**
	 * Events go out through navigationEvents; the only case so far leads to order confirmation.
	 */
	sealed class NavigationEvent {
		data class NavigateToConfirmOrder(val checkOutData: CheckoutData) : NavigationEvent()
	}

	/**
	 * Current booked options of the user.
	 */
	val bookedOptions: RXLiveData<List<BookedOption>> =
			customerModel.getBookedOptionsObservable()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnError { Timber.e(it, "Couldn't get booked options from model") }
			.onErrorReturn { listOf() }
			.toLiveData(true)

	/**
	 * Available options that match [optionPredicate].
	 */
	val availableOptions: RXLiveData<List<AvailableOption>> =
			customerModel.getAvailableOptionsObservable()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.map {
				// Filtering runs after observeOn, so the predicate is applied on the main thread.
				it.filter { optionPredicate(it) }
			}
			.doOnError { Timber.e(it, "Couldn't get available options from model") }
			.onErrorReturn { listOf() }
			.toLiveData(true)

	val navigationEvents = SingleLiveEvent<NavigationEvent>()

	fun resetCheckout() {
		checkoutModel.reset()
	}

	/**
	 * Starts initial steps of booking an available option.
	 * This sets up a checkout process
	 */
	fun bookOption(availableOption: AvailableOption) {
		// An option holder without an option is ignored, and no event is sent.
		availableOption.option?.let {
			// Resetting first keeps state from an earlier checkout out of the new one.
			checkoutModel.reset()
			checkoutModel.startCheckout(it, it.groupType)
			// checkoutData is read after startCheckout, so the event carries the newly started
			// checkout.
			navigationEvents.setValue(NavigationEvent.NavigateToConfirmOrder(checkoutModel.checkoutData))
		}
	}

	companion object {
		/**
		 * One predicate instance is shared by every view model instance.
		 */
		private val optionPredicate = OptionPredicate()
	}
}
