package de.talvovio.meincongstar.features.main

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.bankaccount.BankAccountDao
import de.talvovio.meincongstar.features.contracts.ContractDao
import de.talvovio.meincongstar.features.contracts.mars.ContractSummary
import de.talvovio.meincongstar.features.helpandservice.service.ServiceDao
import de.talvovio.meincongstar.features.main.mars.LoadRequest
import de.talvovio.meincongstar.features.main.mars.LoadResponse
import de.talvovio.meincongstar.features.oauth.NoRequiredTokenPresentException
import de.talvovio.meincongstar.features.options.AvailableOptionDao
import de.talvovio.meincongstar.features.options.BookedOptionDao
import de.talvovio.meincongstar.features.options.InfoTextContentDao
import de.talvovio.meincongstar.features.options.OptionDao
import de.talvovio.meincongstar.features.options.OptionGroupContentDao
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.features.options.mars.OptionHolder
import de.talvovio.meincongstar.features.options.mars.OptionStatusGroup
import de.talvovio.meincongstar.features.options.mars.OptionSubGroupType
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.meincongstar.shared.database.BankAccount
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.database.InfoTextContent
import de.talvovio.meincongstar.shared.database.Option
import de.talvovio.meincongstar.shared.database.OptionGroupContent
import de.talvovio.meincongstar.shared.database.Service
import de.talvovio.meincongstar.shared.network.CacheControlBuilder
import de.talvovio.meincongstar.shared.network.HeaderDateParser
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.util.ListUtils

import java.util.LinkedHashSet
import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.adapter.rxjava.Result

import rx.Completable
import rx.Observable
import rx.Subscriber
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import timber.log.Timber

@ApplicationScope
@Singleton
class CustomerModel @Inject constructor(
        private val marsService: MarsService,
        private val contractDao: ContractDao,
        private val availableOptionDao: AvailableOptionDao,
        private val bookedOptionDao: BookedOptionDao,
        private val optionDao: OptionDao,
        private val serviceDao: ServiceDao,
        private val customerDao: CustomerDao,
        private val bankAccountDao: BankAccountDao,
        private val optionGroupContentDao: OptionGroupContentDao,
        private val infoTextContentDao: InfoTextContentDao,
        private val viewAndEventTracking: ViewAndEventTracking,
        private val loadDataProcessor: LoadDataProcessor,
        private val systemDataStore: SystemDataStore
) {
    /**
     * Emits true after a load answered by the server, false after a failed load or a load answered from the HTTP cache.
     */
    private val loadSuccessSubject = PublishSubject.create<Boolean>()

    fun getOptionCountObservable(): Observable<Int> = optionDao.listItemsObservable()
            .map(SizeMapper)

    fun getValidOptionGroupTypes(): LinkedHashSet<OptionGroupType> = LinkedHashSet(
            mapAndFilterOptionContents(optionGroupContentDao.listItems())
    )

    private val optionGroupContentsObservable: Observable<List<OptionGroupContent>>
        private get() = optionGroupContentDao.listItemsObservable()

    /**
     * Downstream work, including the DAO lookups in getValidOptionGroupContentsObservable, runs on
     * the io scheduler.
     */
    val validOptionGroupTypesObservable: Observable<LinkedHashSet<OptionGroupType>>
        get() = optionGroupContentsObservable
                .map { this.mapAndFilterOptionContents(it) }
                .map(ToLinkedSetMapper)
                .observeOn(Schedulers.io())

    fun getValidOptionGroupContentsObservable(): Observable<List<OptionGroupContent>> {
        return validOptionGroupTypesObservable
                .map<List<OptionGroupContent>> { groupTypes ->
                    val mapOptionContents = ArrayList<OptionGroupContent>()
                    // Group types without stored content are skipped, so the list can be shorter
                    // than the set.
                    for (groupType in groupTypes) {
                        val mapContent = optionGroupContentDao.getItemByGroupType(groupType)
                        if (mapContent != null) {
                            mapOptionContents.add(mapContent)
                        }
                    }
                    mapOptionContents
                }
                .distinctUntilChanged()
    }

    /**
     * Filter to filter all valid/active [OptionHolder] by their [OptionGroupType]
     * and map those filtered lists into a new list of [OptionGroupType].
     *
     * @return A list of [OptionGroupType]
     */
    private fun mapAndFilterOptionContents(
            optionGroupContents: List<OptionGroupContent>): List<OptionGroupType> {
        // Options are read synchronously each time group contents emit, so a change only in
        // options does not re-emit the observable.
        val availableAndBookedOptions =
                availableOptionDao.listItems() + bookedOptionDao.listItems()

        // Create a list of all possible option group types based on current available and booked options
        val groupTypes = availableAndBookedOptions
                .mapNotNull { it.option?.groupType }

        // Create a list of all possible option group types based on the actual option groups
        val validGroupTypes = optionGroupContents
                .mapNotNull { it.groupType }

        // Select all valid groups that are currently available or booked
        return validGroupTypes.filter { groupTypes.contains(it) }
    }

    fun getOptionGroupContent(type: OptionGroupType): OptionGroupContent? = optionGroupContentDao.getItemByGroupType(type)

    fun getServiceObservable(): Observable<Service> = serviceDao.itemObservable.filterNonNull()

    fun getService(): Service? = serviceDao.getItem()

    /**
     * Function to perform the loading of the customer. A [MarsService] will be called, that will
     * perform the actual http request. The result is then forwarded to a [LoadDataProcessor]
     * which processes the resulting data. Optionally [errorHandler] can be defined
     * which will be called in any error case.
     *
     * @param cacheControl    The cache-control string.
     * @param errorHandler The error observer that will be approached in case of errors.
     * @return The completable.
     */
    private fun loadCustomerAndHandleErrors(cacheControl: String, errorHandler: ((Throwable) -> Unit)?): Completable {
        return marsService.loadCustomer(cacheControl)
                .flatMap { this.createLoadObservable(it) }
                .doOnError(errorHandler)
                .toCompletable()
    }

    /**
     * Function to log load-from-cache error in common way.
     */
    private fun logLoadCacheError(throwable: Throwable) {
        if (throwable is NoCachedResponseAvailableError) {
            Timber.d(throwable, "HTTP cache did not contain a load response just yet, this is expected when the user is logged out.")
        } else if (throwable.cause is NoRequiredTokenPresentException) {
            Timber.e(throwable.cause, "Prevented to call load without required token.")
        } else {
            Timber.e(throwable, "could not get load data from HTTP cache!")
        }
    }

    /**
     * Function to log error after load in common way.
     */
    private fun logLoadError(error: Throwable?) {
        // A null error is replaced so tracking always receives a throwable.
        val realError = error ?: LoadError("Unknown load error")
        Timber.w(realError, "could not get load data")
        viewAndEventTracking.trackEvent(
                LegacyTrackedEvents.LOAD_FAILED,
                realError
        )
    }

    private fun loadInternal(maxAge: Int): Completable {
        return loadCustomerAndHandleErrors(CacheControlBuilder.buildCacheControl(maxAge)) { this.logLoadError(it) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Request data no older than [maxAge] from server. If a valid data is found in the http cache, this data is used.
     * If the http cache is invalid, a fresh load request is started.
     *
     * @param maxAge Max age in seconds.
     */
    fun loadCustomerWithMaxAge(maxAge: Int = 3600): Completable {
        // While the flag is set (see clearCacheAndLoad), maxAge is ignored and 0 forces a fresh
        // request; line 321 clears it after the first server answer.
        val cacheEnabled = systemDataStore.isCacheEnabled()
        return if (cacheEnabled) {
            loadInternal(0)
        } else {
            loadInternal(maxAge)
        }
    }

    /**
     * Loads a fresh set of data for all models and databases, bypassing the http cache.
     */
    fun clearCacheAndLoad(): Completable {
        // Make sure all further requests are non-cached
        setCacheEnabled(true)
        return loadInternal(0)
    }

    fun getBookedActiveOptionsObservable(): Observable<List<BookedOption>> = getBookedOptionsObservable().map(ActiveBookingsFilter)

    /**
     * Uses the first match; null when the option is not available.
     */
    fun getAvailableOption(option: Option): AvailableOption? = availableOptionDao.listItems().firstOrNull { it.option == option }

    fun getAvailableOptionsByGroupType(groupType: OptionGroupType?): List<AvailableOption> {
        // A null groupType returns every available option.
        return availableOptionDao.listItems()
                .filter { groupType == null || this.getOptionGroupType(it) == groupType }
    }

    fun getAvailableOptionsObservable(): Observable<List<AvailableOption>> {
        return availableOptionDao.listItemsObservable()
    }

    fun getBankAccountObservable(): Observable<BankAccount> {
        return bankAccountDao.itemObservable
    }

    fun getBankAccount(): BankAccount? = bankAccountDao.item

    fun getBookedOptionObservable(optionId: Int): Observable<BookedOption> {
        return bookedOptionDao.getItemObservableById(optionId).filterNonNull()
    }

    fun getBookedOptionsByGroupType(groupType: OptionGroupType?): List<BookedOption> {
        return bookedOptionDao.listItems().filter { it ->
            groupType == null || (it.option?.groupType == groupType)
        }
    }

    fun getBookedOptionsObservable(): Observable<List<BookedOption>> = getBookedOptionsByGroupObservable(null)

    private fun getBookedOptionsByGroupObservable(groupType: OptionGroupType?): Observable<List<BookedOption>> {
        return bookedOptionDao.listItemsObservable().map(BookedOptionGroupFilter(groupType))
    }

    fun getOptionGroupType(optionHolder: OptionHolder): OptionGroupType? {
        return optionHolder.option?.groupType
    }

    fun getContract(): Contract? = contractDao.getItem()

    fun getContractObservable(): Observable<Contract> = contractDao.itemObservable.filterNonNull()

    fun getCustomerObservable(): Observable<Customer?> {
        return customerDao.itemObservable
    }

    fun getCustomer(): Customer? {
        return customerDao.getItem()
    }

    fun getInfoTextContent(type: OptionGroupType, subGroup: OptionSubGroupType): InfoTextContent? {
        return infoTextContentDao.listItems()
                .firstOrNull { it.groupType == type && it.subGroupType == subGroup }
    }

    /**
     * A PublishSubject replays nothing, so subscribers only see loads finishing after they
     * subscribe.
     */
    fun getLoadSuccessObservable(): Observable<Boolean> {
        return loadSuccessSubject
    }

    fun setCacheEnabled(cacheEnabled: Boolean) {
        systemDataStore.setCacheEnabled(cacheEnabled)
    }

    fun initDaoFromHttpCache(): Completable {
        // maxStale of Int.MAX_VALUE accepts a cached load of any age, and onlyIfCached stops any
        // network call. No subscribeOn, so it runs on the subscribing thread.
        return loadCustomerAndHandleErrors(CacheControlBuilder.buildCacheControl(maxStale = Int.MAX_VALUE, onlyIfCached = true)) {
            logLoadCacheError(it)
        }
    }

    fun changeContract(contractItem: ContractSummary): Completable {
        // A null MSISDN fails at once without a network call.
        return if (contractItem.msisdn != null) {
            marsService.changeAndGetCustomer(LoadRequest(contractItem.msisdn))
                    .subscribeOn(Schedulers.io())
                    .flatMap { this.createLoadObservable(it) }
                    .doOnError { e -> logLoadError(e) }
                    .toCompletable()
        } else {
            Completable.error(IllegalArgumentException("MSISDN must not be null!"))
        }
    }

    /**
     * Function which processes the loaded data and closes the emitter afterwards.
     * If the [loadResponseResult] failed, the emitter receives an error.
     */
    private fun handleLoadResponse(loadResponseResult: Result<LoadResponse>, subscriber: Subscriber<in Boolean>) {
        if (loadResponseResult.isError) {
            subscriber.onError(LoadError("Load response failed.", loadResponseResult.error()))
            loadSuccessSubject.onNext(false)
            return
        }

        val loadResult = loadResponseResult.response()!!
        val body = loadResult.body()

        if (!loadResult.isSuccessful) {
            // 504: no cached response available for this request
            if (loadResponseResult.response()!!.code() == 504) {
                subscriber.onError(NoCachedResponseAvailableError())
                return
            }

            // Locale.US keeps the code formatting independent of the device locale.
            val httpErrorMsg = String.format(Locale.US,
                    "Load response failed: %s, code: %d",
                    loadResponseResult.response()!!.message(), loadResponseResult.response()!!
                    .code())

            subscriber.onError(LoadError(httpErrorMsg))
            loadSuccessSubject.onNext(false)
            return
        }

        // Without a network response the data came from the http cache
        val isCacheResponse = loadResponseResult.response()!!.raw().networkResponse == null
        if (!isCacheResponse) systemDataStore.setCacheEnabled(false)
        // Null when the date header is missing or cannot be parsed; it is passed on as is.
        val serverTime = HeaderDateParser.parseDate(loadResult.headers())?.toLocalDateTime()

        if (body != null) {
            // The formatted number is set before processing, so the processor receives it.
            body.contract?.apply {
                phoneNumber = msisdn?.toFormattedPhoneNumberString()
            }

            // Also provide the server time from the response headers.
            loadDataProcessor.process(body, serverTime)
            // The contract the answer is for is the selected one; the older screens' paths name it.
            body.contract?.let { systemDataStore.contractIdState.value = it.id }
            // True only for a server answer; a cached body is still processed but reports false.
            loadSuccessSubject.onNext(!isCacheResponse)

            // process returns before onCompleted, so the Completable finishes only after the data
            // was handed over.
            subscriber.onNext(true)
            subscriber.onCompleted()
        } else {
            subscriber.onError(LoadError("Load response body was empty."))
            loadSuccessSubject.onNext(false)
        }
    }

    private fun createLoadObservable(loadResponseResult: Result<LoadResponse>): Observable<Boolean> {
        // The response is handled once per subscription; flatMap subscribes once per emitted
        // result.
        return Observable.unsafeCreate(Observable.OnSubscribe<Boolean> { subscriber -> handleLoadResponse(loadResponseResult, subscriber) })
    }

    /**
     * Mapper function for taking a list of options and return its size.
     */
    private object SizeMapper : Func1<List<Option>?, Int> {
        override fun call(list: List<Option>?): Int {
            // A null list fails the stream with a NullPointerException.
            return list!!.size
        }
    }

    private object ToLinkedSetMapper : Func1<List<OptionGroupType>, LinkedHashSet<OptionGroupType>> {
        override fun call(list: List<OptionGroupType>): LinkedHashSet<OptionGroupType> = LinkedHashSet(list)
    }

    private class OptionIdFilter(private val id: String?) : Func1<Option, Boolean> {
        override fun call(option: Option?): Boolean {
            // A null id matches options whose id is also null.
            return option!!.id == this.id
        }
    }

    private class BookedOptionGroupFilter(private val groupType: OptionGroupType?) : Func1<List<BookedOption>, List<BookedOption>> {
        override fun call(bookedOptions: List<BookedOption>?): List<BookedOption> {
            // A null groupType keeps every booking; otherwise bookings without an option are
            // dropped.
            return bookedOptions!!.filter { it ->
                groupType == null || (it.option?.groupType == groupType)
            }
        }
    }

    /**
     * Drops null emissions.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Observable<T?>.filterNonNull(): Observable<T> = this.filter { it != null } as Observable<T>

    private object ActiveBookingsFilter : Func1<List<BookedOption>?, List<BookedOption>> {
        override fun call(bookedOptions: List<BookedOption>?): List<BookedOption> {
            return bookedOptions!!.filter {
                // Only bookings whose status group is ACTIVE are kept.
                it.status.group == OptionStatusGroup.ACTIVE
            }
        }
    }

    fun getOptionsByGroupType(groupType: OptionGroupType?): List<Option> {
        // A null groupType returns every option.
        return optionDao.listItems()
                .filter { groupType == null || it.groupType == groupType }
    }

    fun getOptionById(id: String?): Option? {
        return ListUtils.find(optionDao.listItems(), OptionIdFilter(id))
    }
}
