/*
 * Wipes locally held user and contract data on logout or on a contract change. Each public wipe is
 * deferred: it runs only when the returned Completable is subscribed, on the subscribing thread.
 * It first cancels running network calls and then empties the DAOs in their registration order.
 * After that it clears the data store, the OkHttp cache and the cache directory, and finally
 * resets the load processor. The contract variant keeps cached HTTP responses whose URL contains a
 * customer and contract path, while the logout variant evicts the whole HTTP cache.
 */
package de.talvovio.meincongstar.shared.database

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.bankaccount.BankAccountDao
import de.talvovio.meincongstar.features.consumption.ConsumptionDao
import de.talvovio.meincongstar.features.consumption.data.DataConsumptionDao
import de.talvovio.meincongstar.features.contracts.ContractDao
import de.talvovio.meincongstar.features.contracts.ContractSummaryDao
import de.talvovio.meincongstar.features.helpandservice.service.ServiceDao
import de.talvovio.meincongstar.features.main.CustomerDao
import de.talvovio.meincongstar.features.main.LoadDataProcessor
import de.talvovio.meincongstar.features.main.PhoneDao
import de.talvovio.meincongstar.features.options.AvailableOptionDao
import de.talvovio.meincongstar.features.options.BookedOptionDao
import de.talvovio.meincongstar.features.options.FootnoteDao
import de.talvovio.meincongstar.features.options.InfoTextContentDao
import de.talvovio.meincongstar.features.options.OptionGroupContentDao
import de.talvovio.meincongstar.features.prepaidbalance.PrepaidBalanceDao
import de.talvovio.meincongstar.features.winback.WinBackDao
import de.talvovio.meincongstar.core.SystemDataStore
import obfuscated.FileCacheManager

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.text.Regex

import okhttp3.Cache

import retrofit2.adapter.rxjava.RunningCallManager

import rx.Completable as b
import rx.CompletableSubscriber as c

import timber.log.Timber

@ApplicationScope
@Singleton
class WipeDataModel @Inject
/**
 * Only the first five parameters are kept as properties; the DAO parameters are used just once, to
 * fill daos.
 */
constructor(
    private val systemDataStore: SystemDataStore,
    private val fileCacheManager: FileCacheManager,
    private val loadDataProcessor: LoadDataProcessor,
    private val cache: Cache,
    private val dataConsumptionDao: DataConsumptionDao,
    consumptionDao: ConsumptionDao,
    prepaidBalanceDao: PrepaidBalanceDao,
    serviceDao: ServiceDao,
    customerDao: CustomerDao,
    contractDao: ContractDao,
    bankAccountDao: BankAccountDao,
    footnoteDao: FootnoteDao,
    infoTextContentDao: InfoTextContentDao,
    bookedOptionDao: BookedOptionDao,
    availableOptionDao: AvailableOptionDao,
    optionGroupContentDao: OptionGroupContentDao,
    phoneDao: PhoneDao,
    contractSummaryDao: ContractSummaryDao,
    winBackDao: WinBackDao
) {

    // Every DAO in this list receives each wipe call in insertion order. If one DAO throws, the
    // DAOs after it are not wiped.
    private val daos = ArrayList<Dao>()

    init {
        daos.add(dataConsumptionDao)
        daos.add(consumptionDao)
        daos.add(prepaidBalanceDao)
        daos.add(serviceDao)
        daos.add(customerDao)
        daos.add(contractDao)
        daos.add(bankAccountDao)
        daos.add(footnoteDao)
        daos.add(infoTextContentDao)
        daos.add(bookedOptionDao)
        daos.add(availableOptionDao)
        daos.add(optionGroupContentDao)
        daos.add(phoneDao)
        daos.add(contractSummaryDao)
        daos.add(winBackDao)
    }

    private fun clearContractRelatedData() {
        systemDataStore.clearContractData()
    }

    private fun clearHttpCache() {
        try {
            cache.evictAll()
        } catch (e: IOException) {
            // The IOException is wrapped, so in clearData it reaches the subscriber's onError and
            // stops the remaining steps.
            throw RuntimeException("Error while purging the HTTP cache!", e)
        }

    }

    private fun clearUserRelatedData() {
        systemDataStore.clearUserData()
    }

    /**
     * Wipes the contract-related data and caches.
     */
    fun clearContractData(): b {
        return b.create(object : b.OnSubscribe {
            override fun call(subscriber: c) {
                try {
                    // A failure here is only logged, so the wipe still proceeds even when the
                    // in-flight requests could not be cancelled.
                    RunningCallManager.getInstance().cancelAllRunningCalls()
                } catch (e: Exception) {
                    Timber.e(e, "Unable to cancel running network requests!")
                }

                try {
                    // These steps run strictly in order, and the first exception skips the rest
                    // and goes to onError, so onCompleted fires only when every step succeeded.
                    wipeContractData()
                    clearContractRelatedData()
                    clearHttpCacheKeepRestfulServices()
                    FileCacheManager.clearDirectory(fileCacheManager.context.cacheDir, FileCacheManager.defaultFilter)
                    loadDataProcessor.reset()
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    subscriber.onError(e)
                }

            }
        })
    }

    /**
     * Wipes the entire cache on log out.
     */
    fun clearData(): b {
        return b.create(object : b.OnSubscribe {
            override fun call(subscriber: c) {
                try {
                    RunningCallManager.getInstance().cancelAllRunningCalls()
                } catch (e: Exception) {
                    Timber.e(e, "Unable to cancel running network requests!")
                }

                try {
                    // Calls wipeOnLogout rather than wipeContractData on each DAO and clears the
                    // user data instead of the contract data.
                    wipeOnLogout()
                    clearUserRelatedData()
                    clearHttpCache()
                    FileCacheManager.clearDirectory(fileCacheManager.context.cacheDir, FileCacheManager.defaultFilter)
                    loadDataProcessor.reset()
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    subscriber.onError(e)
                }

            }
        })
    }

    // Removes every cached URL that is not contract-specific.
    fun clearHttpCacheKeepRestfulServices() {
        try {
            val contractSpecific = Regex(".*/customers/\\d+/contracts/\\d+/.*")
            with(cache.urls()) {
                while (hasNext()) {
                    val urlString = next()
                    if (!contractSpecific.matches(urlString)) {
                        // Removing through the iterator from cache.urls() evicts that entry from
                        // the OkHttp cache.
                        remove()
                    }
                }
            }
        } catch (e: IOException) {
            // An I/O failure is only logged at debug level, so callers are not told that some
            // entries may remain.
            Timber.d(e)
        }
    }

    fun wipeContractData() {
        // Each DAO decides for itself what counts as contract data.
        daos.forEach { it.wipeContractData() }
    }

    fun wipeOnLogout() {
        daos.forEach { it.wipeOnLogout() }
    }

    // Removes every cached URL that matches the given suffix.
    fun clearHttpCache(urlSuffix: String?) {
        try {
            with(cache.urls()) {
                while (hasNext()) {
                    val urlString = next()
                    // A null urlSuffix throws NullPointerException once the cache holds any URL;
                    // an empty cache returns normally. The text must appear at the end of the URL.
                    if (urlString.endsWith(urlSuffix!!)) {
                        remove()
                    }
                }
            }
        } catch (e: IOException) {
            Timber.d(e)
        }
    }
}
