package de.talvovio.meincongstar.features.changetariff

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.features.changetariff.mars.ChangeTariffListResponse
import de.talvovio.meincongstar.features.changetariff.mars.ChangeTariffRequest
import de.talvovio.meincongstar.features.changetariff.mars.ChangeTariffResponse
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.StandardErrors
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.adapter.rxjava.Result
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject

/**
 * The tariff change of the older app: what the contract can change to (fetched from the backend
 * and kept for the screens of the change) and the order of the change.
 */
@ApplicationScope
@Singleton
class ChangeTariffModel @Inject constructor(
    private val marsService: MarsService,
    private val errorConverter: Converter<ResponseBody, StandardErrorResponse>
) {
    private val changeTariffDataSubject = BehaviorSubject.create<ChangeTariffData>()

    /** The data fetched last; nothing until the first fetch. */
    val changeTariffData: Observable<ChangeTariffData> = changeTariffDataSubject

    /** Fetches what the contract can change to and keeps it for [changeTariffData]. */
    fun fetchChangeTariffData(): Single<ChangeTariffData> =
        marsService.productChangeList()
            .map { result: Result<ChangeTariffListResponse> -> toChangeTariffData(successfulBody(result)) }
            .doOnNext { changeTariffDataSubject.onNext(it) }
            .toSingle()

    /** Orders the change; emits the backend's answer or fails with a [MarsError]. */
    fun changeTariff(request: ChangeTariffRequest): Single<ChangeTariffResponse> =
        marsService.productChange(UUID.randomUUID().toString(), request)
            .map { result: Result<ChangeTariffResponse> -> successfulBody(result) }
            .toSingle()

    private fun <T> successfulBody(result: Result<T>): T {
        if (result.isError) throw MarsError(result.error()?.message, result.error())
        val response = result.response()!!
        if (!response.isSuccessful) {
            throw StandardErrors.extract(result, errorConverter) ?: MarsError(response.message())
        }
        return response.body() ?: throw MarsError("Empty answer of ${response.raw().request.url}")
    }

    private fun toChangeTariffData(response: ChangeTariffListResponse): ChangeTariffData =
        ChangeTariffData.newBuilder()
            .setTariffChangeAllowed(response.tariffChangeAllowed)
            .setResultCode(response.resultCode)
            .setResultMessage(response.resultMessage)
            .apply { response.currentContract?.let { setCurrentContract(it) } }
            .setPrepaidProducts(response.prepaidProducts)
            .setPostpaidProducts(response.postpaidProducts)
            .setPartnerProducts(response.partnerProducts)
            .setSuccessorContract(response.successorContract)
            .build()
}
