package de.talvovio.meincongstar.shared.model

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.core.util.mars.GenerateWebTokenRequest
import de.talvovio.meincongstar.shared.util.mars.WebToken
import javax.inject.Inject
import retrofit2.adapter.rxjava.Result
import rx.Observable

/**
 * Turns a link to the customer web pages into one that logs the customer in there
 * (v12/customers/{id}/webtokens/generate).
 */
class WebTokenModel @Inject constructor(
    private val marsService: MarsService,
    private val systemDataStore: SystemDataStore
) {

    fun generateWebToken(url: String): Observable<Result<WebToken>> =
        marsService.generateWebToken(systemDataStore.customerId, GenerateWebTokenRequest(url))
}
