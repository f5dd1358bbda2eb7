package de.talvovio.meincongstar.features.contracts

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.contracts.mars.ContractSummary
import de.talvovio.meincongstar.features.contracts.mars.LegitimationStatus
import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.network.CacheControlBuilder
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.adapter.rxjava.Result
import rx.Completable
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

/**
 * The customer's contracts (the list of contract summaries from v12/customers/{id}/contracts)
 * and the selected contract as the last load delivered it.
 */
@ApplicationScope
@Singleton
class ContractModel @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore,
    private val contractDao: ContractDao,
    private val contractSummaryDao: ContractSummaryDao
) {

    private val contractsSubject = BehaviorSubject.create<Resource<List<ContractSummary>>>()

    /**
     * The result of the last loading of the contract list, and each later one; nothing before
     * the first loading finished.
     */
    val contracts: Observable<Resource<List<ContractSummary>>>
        get() = contractsSubject.asObservable()

    /** Completes on the main thread when the loading [reload] started last has finished (also when it failed). */
    @Volatile
    var refreshObservable: Completable = Completable.complete()
        private set

    /** Loads the contract list from the backend, bypassing the HTTP cache. */
    fun reload() {
        val loading = marsService.contracts(systemDataStore.customerId, CacheControlBuilder.buildCacheControl(maxAge = 0))
            .subscribeOn(Schedulers.io())
            .map { Resource.fromResult(it) }
            .onErrorReturn { Resource(null, it, null) }
            .doOnNext { resource ->
                resource.data?.let { contractSummaryDao.setItemsWithoutUpdatingObservers(it) }
                contractSummaryDao.updateObservers()
                contractsSubject.onNext(resource)
            }
            .cache()
        refreshObservable = loading.toCompletable().observeOn(AndroidSchedulers.mainThread())
        loading.subscribe({}, {})
    }

    /** The results of the contract list's loadings, as [contracts], delivered on the main thread. */
    fun justContracts(): Observable<Resource<List<ContractSummary>>> =
        contracts.observeOn(AndroidSchedulers.mainThread())

    /** Loads the contract list again; completes on the main thread when it is loaded. */
    fun updateContracts(): Completable {
        reload()
        return refreshObservable.observeOn(AndroidSchedulers.mainThread())
    }

    /** Loads the contract list again right away, bypassing the HTTP cache. */
    fun immediateContractsUpdate() = reload()

    /** The legitimation status of the customer (v12), delivered on the main thread. */
    fun requestLegitimationStatus(): Observable<Result<LegitimationStatus>> =
        marsService.getLegitimationStatus(systemDataStore.customerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Loads the contract list from the backend (as [reload]) and delivers that loading's result;
     * each subscription loads again.
     */
    fun getDataFromMars(): Observable<Resource<List<ContractSummary>>> =
        Observable.defer {
            reload()
            refreshObservable.andThen(contracts.first())
        }

    /** The contracts of the last successful loading of the list. */
    fun contractSummaries(): List<ContractSummary> = contractSummaryDao.listItems()

    /** The selected contract; null before it was loaded. */
    fun getContract(): Contract? = contractDao.getItem()

    /** The selected contract and each later version of it. */
    fun getCurrentContract(): Observable<Contract> = contractDao.itemObservable.filter { it != null }
}
