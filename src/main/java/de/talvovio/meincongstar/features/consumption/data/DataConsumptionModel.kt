package de.talvovio.meincongstar.features.consumption.data

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.network.CacheControlBuilder
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import javax.inject.Inject
import javax.inject.Singleton
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * The data use of the selected contract (v12 data consumption), kept in [DataConsumptionDao].
 */
@ApplicationScope
@Singleton
class DataConsumptionModel @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore,
    private val dataConsumptionDao: DataConsumptionDao
) {

    /** Loads the data use again, bypassing the HTTP cache (e.g. after a data pass was booked). */
    fun refresh() {
        marsService.getDataConsumption(systemDataStore.customerId, systemDataStore.contractId, CacheControlBuilder.buildCacheControl(maxAge = 0))
            .map { Resource.fromResult(it) }
            .subscribeOn(Schedulers.io())
            .subscribe({ resource -> resource.data?.let { dataConsumptionDao.setItem(it) } },
                { Timber.e(it, "Data consumption couldn't be loaded") })
    }
}
