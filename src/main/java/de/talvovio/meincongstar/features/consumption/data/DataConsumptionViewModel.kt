package de.talvovio.meincongstar.features.consumption.data

import android.app.Application
import androidx.lifecycle.MutableLiveData
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.mars.consumption.MarsDataConsumptionResponse
import de.talvovio.meincongstar.features.consumption.ConsumptionViewModel
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.shared.network.CacheControlBuilder
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import de.talvovio.penny.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * The data use of the selected contract on the older overview (v12 data consumption): its title
 * and subtitle as the backend words them, the volume used of each pass, and whether data passes
 * can be booked.
 */
class DataConsumptionViewModel @ViewModelInject constructor(
    application: Application,
    contractModel: ContractModel,
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore,
    private val dataConsumptionDao: DataConsumptionDao
) : ConsumptionViewModel(application, contractModel) {

    override fun getPrimaryStringResId() = R.drawable.ic_consumption_data

    override fun getSecondaryStringResId() = R.string.data_consumption_title

    override val consumptionInfo = MutableLiveData<CharSequence?>(null)

    /** Data passes can be booked for the contract. */
    val bookableDataPassesAvailable = MutableLiveData(false)

    /** The user wants to see the data passes he can book. */
    val openAvailableDataPassesEvent = SingleLiveEvent<Boolean>()

    override fun loadConsumption() = load(CacheControlBuilder.buildCacheControl(maxAge = 60))

    /** Loads the data use again, bypassing the HTTP cache. */
    override fun refresh() = load(CacheControlBuilder.buildCacheControl(maxAge = 0))

    fun onBookDataPassClicked() {
        openAvailableDataPassesEvent.value = true
    }

    private fun load(cacheControl: String) {
        disposables.add(
            marsService.getDataConsumption(systemDataStore.customerId, systemDataStore.contractId, cacheControl)
                .map { Resource.fromResult(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onResult(it) }, { Timber.e(it, "Data consumption couldn't be loaded") })
        )
    }

    /**
     * A failed loading keeps what is shown and says so in the headline.
     */
    private fun onResult(resource: Resource<MarsDataConsumptionResponse>) {
        val consumption = resource.data
        if (consumption == null) {
            Timber.w(resource.error, "Data consumption couldn't be loaded")
            headline.value = resources.getString(R.string.consumption_refresh_failed)
            return
        }
        dataConsumptionDao.setItem(consumption)
        resetValues()
        headline.value = consumption.title
        subtitle.value = consumption.subTitle
        // The volume used of each pass (the tariff's own data first), else the short title.
        consumptionInfo.value = consumption.passes?.takeIf { it.isNotEmpty() }?.joinToString("\n") {
            resources.getString(R.string.data_consumption_pass_usage, it.passName, it.usedVolume, it.initialVolume)
        } ?: consumption.shortTitle
        bookableDataPassesAvailable.value = consumption.bookableDataPassesAvailable
    }
}
