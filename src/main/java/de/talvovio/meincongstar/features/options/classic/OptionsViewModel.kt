package de.talvovio.meincongstar.features.options.classic

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import de.talvovio.injection.ViewModelInject
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.options.OptionsVariant
import de.talvovio.meincongstar.shared.database.OptionGroupContent
import de.talvovio.meincongstar.shared.util.toLiveData
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * The options screen of the older app: the option groups of the customer's tariff, one tab each,
 * and whether the tariff is a mixer.
 */
class OptionsViewModel @ViewModelInject constructor(customerModel: CustomerModel) : ViewModel() {

    /**
     * The groups the customer has booked or can book options of, in their order; empty when they
     * can't be read.
     */
    val optionGroups: LiveData<List<OptionGroupContent>> = customerModel.getValidOptionGroupContentsObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError { Timber.e(it, "Couldn't get the option groups from the model") }
        .onErrorReturn { emptyList() }
        .toLiveData(true)

    /**
     * A mixer tariff shows the mixer, every other tariff the option tabs. It is known once the
     * option groups have arrived, so that the tabs can be built when it arrives.
     */
    val optionsVariant: LiveData<OptionsVariant> = optionGroups.switchMap {
        customerModel.getServiceObservable()
            .map { service -> if (service.presentation?.isMixer == true) OptionsVariant.MIXER else OptionsVariant.CLASSIC }
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { Timber.e(it, "Couldn't get the service from the model") }
            .onErrorResumeNext(Observable.empty())
            .toLiveData(true)
    }
}
