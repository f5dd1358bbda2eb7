package de.talvovio.meincongstar.features.prepaidbalance

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.prepaidbalance.mars.PrepaidBalanceResponse
import de.talvovio.meincongstar.shared.network.CacheControlBuilder
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

/**
 * The prepaid balance of the selected contract (v12/prepaidbalance) for the older overview.
 */
@ApplicationScope
@Singleton
class PrepaidBalanceModel @Inject constructor(
    private val marsService: MarsService,
    private val prepaidBalanceDao: PrepaidBalanceDao
) {

    private val results = BehaviorSubject.create<Resource<PrepaidBalanceResponse>>()
    private val loadingState = BehaviorSubject.create(false)

    /** Loads the balance, taking an answer of up to a minute from the HTTP cache. */
    val loader = Loader(CacheControlBuilder.buildCacheControl(maxAge = 60))

    /** True while a loading runs. */
    val loading: Observable<Boolean>
        get() = loadingState.asObservable()

    /** The result of each loading, starting with the last one. */
    fun getData(): Observable<Resource<PrepaidBalanceResponse>> = results.asObservable()

    /** Loads the balance again, bypassing the HTTP cache. */
    fun reload() = Loader(CacheControlBuilder.buildCacheControl(maxAge = 0)).load()

    inner class Loader(private val cacheControl: String) {

        fun load() {
            loadingState.onNext(true)
            marsService.getPrepaidBalance(cacheControl)
                .map { Resource.fromResult(it) }
                .onErrorReturn { Resource(null, it, null) }
                .subscribeOn(Schedulers.io())
                .subscribe { resource ->
                    resource.data?.let { prepaidBalanceDao.setItem(it) }
                    results.onNext(resource)
                    loadingState.onNext(false)
                }
        }
    }
}
