package de.talvovio.meincongstar.features.connectiondata

import com.google.gson.Gson
import com.google.gson.JsonParseException
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.features.connectiondata.mars.ConnectionDataConfig
import de.talvovio.meincongstar.features.connectiondata.mars.ConnectionDataConfigRequest
import de.talvovio.meincongstar.features.connectiondata.mars.Record
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.shared.database.ConnectionDataFormat
import de.talvovio.meincongstar.shared.network.MarsService
import java.io.IOException
import javax.inject.Inject
import retrofit2.Response
import retrofit2.adapter.rxjava.Result
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The itemised connection data of the selected contract
 * (GET v12/customers/{customerId}/contracts/{id}/connection-data) and its setting
 * (PATCH v12/customers/{customerId}/contracts/{id}/): the records last loaded, whether a load
 * runs, and a change of the setting, after which the contract and the records are loaded again.
 */
class ConnectionDataModel @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore,
    private val customerModel: CustomerModel
) {
    private val records = BehaviorSubject.create<List<Record>>()
    private val loading = BehaviorSubject.create(false)

    /** The records of the last load; emits again after each load. */
    fun records(): Observable<List<Record>> = records

    /** Whether a load of the records runs. */
    fun connectionData(): Observable<Boolean> = loading

    /** Loads the records; fails with a [MarsError] for an unsuccessful answer. */
    fun refresh(): Observable<List<Record>> = Observable.defer {
        marsService.getConnectionData(systemDataStore.customerId, contractId()).map { body(it) ?: emptyList() }
    }
        .doOnSubscribe { loading.onNext(true) }
        .doOnTerminate { loading.onNext(false) }
        .doOnNext { records.onNext(it) }

    /** Stores the setting, then loads the contract (with its setting) and the records again. */
    fun setConnectionData(active: Boolean, format: ConnectionDataFormat): Observable<List<Record>> = Observable.defer {
        val request = ConnectionDataConfigRequest(ConnectionDataConfig(active, format.formatDescription))
        marsService.setConnectionDataConfig(systemDataStore.customerId, contractId(), request).map { body(it) }
    }
        .flatMap { customerModel.loadCustomerWithMaxAge(0).toObservable<Any>() }
        .toList()
        .flatMap { refresh() }

    private fun contractId(): String =
        customerModel.getContract()?.id ?: throw IllegalStateException("no contract loaded")

    private fun <T> body(result: Result<T>): T? {
        if (result.isError) throw result.error()!!
        val response = result.response()!!
        if (!response.isSuccessful) throw errorOf(response)
        return response.body()
    }

    private fun errorOf(response: Response<*>): MarsError {
        val error = try {
            response.errorBody()?.charStream()?.use { Gson().fromJson(it, StandardErrorResponse::class.java) }
        } catch (e: JsonParseException) {
            null
        } catch (e: IOException) {
            null
        }
        return MarsError(error?.errorText ?: response.message(), error?.errorCode ?: response.code().toString(), error?.errorReason, response.code())
    }
}
