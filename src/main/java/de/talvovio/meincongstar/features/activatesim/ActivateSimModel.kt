/*
 * Validates a SIM card through the API. When the user is authenticated it calls the protected
 * endpoint with the stored customer id, and otherwise it calls the public endpoint.
 */
package de.talvovio.meincongstar.features.activatesim

import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimRequest
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimResponse
import kotlinx.coroutines.coroutineScope
import obfuscated.ApiServices

suspend fun ApiServices.validateSim(request: ValidateSimRequest): ValidateSimResponse =
    coroutineScope {
        if (authRepository.isAuthenticated()) {
            protectedServices.api.validateSim(authRepository.dataStore.customerId, request)
        } else {
            publicServices.api.validateSim(request)
        }
    }
