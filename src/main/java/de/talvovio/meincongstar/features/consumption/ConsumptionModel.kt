package de.talvovio.meincongstar.features.consumption

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.consumption.mars.ConsumptionResponse
import de.talvovio.meincongstar.shared.network.CacheControlBuilder
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

/**
 * The SMS and telephony use of the selected contract (v12/consumption) for the older overview.
 * When loading fails, the last answer from the HTTP cache is handed on, marked as such.
 */
@ApplicationScope
@Singleton
class ConsumptionModel @Inject constructor(
    private val marsService: MarsService,
    private val consumptionDao: ConsumptionDao
) {

    private val results = BehaviorSubject.create<Resource<ConsumptionResponse>>()

    /**
     * The result of each loading, starting with the last one. A subscriber that finds no answer
     * kept (none loaded yet, or [consumptionDao] wiped when another contract was chosen or the
     * user logged out) starts a loading, the answer of before cleared first.
     */
    val consumption: Observable<Resource<ConsumptionResponse>>
        get() = results.asObservable().doOnSubscribe {
            if (consumptionDao.getItem() == null) {
                results.onNext(Resource(null, null, null))
                refresh()
            }
        }

    /** Loads the use again, bypassing the HTTP cache. */
    fun refresh() {
        marsService.getConsumption(CacheControlBuilder.buildCacheControl(maxAge = 0))
            .map { Resource.fromResult(it) }
            .onErrorReturn { Resource(null, it, null) }
            .flatMap { fresh -> if (fresh.data != null) Observable.just(fresh) else cachedAfter(fresh) }
            .subscribeOn(Schedulers.io())
            .subscribe({ resource ->
                resource.data?.let { consumptionDao.setItem(it) }
                results.onNext(resource)
            }, { results.onNext(Resource(null, it, null)) })
    }

    /**
     * The cached answer when there is one, marked as an older one; otherwise the failed [fresh].
     */
    private fun cachedAfter(fresh: Resource<ConsumptionResponse>): Observable<Resource<ConsumptionResponse>> =
        marsService.getConsumption(CacheControlBuilder.buildCacheControl(maxStale = Int.MAX_VALUE, onlyIfCached = true))
            .map { Resource.fromResult(it) }
            .map { cached -> if (cached.data != null) cached.copy(error = fresh.error, isRefreshFailed = true) else fresh }
            .onErrorReturn { fresh }
}
