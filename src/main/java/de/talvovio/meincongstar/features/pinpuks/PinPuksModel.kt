package de.talvovio.meincongstar.features.pinpuks

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.features.pinpuks.mars.PinPuk
import de.talvovio.meincongstar.shared.network.MarsHttpError
import de.talvovio.meincongstar.shared.network.MarsService
import javax.inject.Inject
import rx.Observable

/**
 * The PINs and PUKs of the SIM cards of the selected contract
 * (GET v12/customers/{customerId}/contracts/{id}/pinpuks).
 */
class PinPuksModel @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore,
    private val contractModel: ContractModel
) {

    /**
     * Asks the backend on each subscription; fails with the I/O error of a failed call or with a
     * [MarsHttpError] for an unsuccessful answer, and without a loaded contract.
     */
    fun pinPuks(): Observable<List<PinPuk>?> = Observable.defer {
        val contractId = contractModel.getContract()?.id
            ?: return@defer Observable.error<List<PinPuk>?>(IllegalStateException("no contract loaded"))
        marsService.getPinPuks(systemDataStore.customerId, contractId).map { result ->
            if (result.isError) throw result.error()!!
            val response = result.response()!!
            if (!response.isSuccessful) throw MarsHttpError(response.code(), response.message())
            response.body()
        }
    }
}
