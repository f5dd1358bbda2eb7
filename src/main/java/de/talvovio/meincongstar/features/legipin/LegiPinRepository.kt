package de.talvovio.meincongstar.features.legipin

import de.talvovio.meincongstar.features.legipin.mars.LegiPinRequest
import de.talvovio.meincongstar.features.legipin.mars.LegiPinResponse
import javax.inject.Inject
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.BackendApi

/**
 * Reads and changes the customer's legitimation PIN at the backend.
 */
class LegiPinRepository @Inject constructor(private val api: BackendApi) {

    /** The PIN, or null while none is set. */
    suspend fun getLegiPin(): LegiPinResponse? = withContext(AppDispatchers.io) {
        api.getLegiPin().takeIf { it.legiPin != null }
    }

    /** Fails with the backend's refusal (an HttpException) when it does not take [newPin]. */
    suspend fun updateLegiPin(newPin: String) {
        withContext(AppDispatchers.io) { api.updateLegiPin(LegiPinRequest(newPin)) }
    }
}
