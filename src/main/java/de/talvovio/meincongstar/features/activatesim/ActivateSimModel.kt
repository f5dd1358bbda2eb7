package de.talvovio.meincongstar.features.activatesim

import de.talvovio.meincongstar.core.network.mars.validatesim.ValidateSimRequest
import de.talvovio.meincongstar.core.network.mars.validatesim.ValidateSimResponse
import kotlinx.coroutines.coroutineScope
import obfuscated.ApiServices

suspend fun ApiServices.validateSim(request: ValidateSimRequest): ValidateSimResponse =
    coroutineScope {
        // Logged-in users go through the protected API with their token. Everyone else uses the
        // public API without one.
        if (authRepository.isLoggedIn()) {
            protectedServices.api.validateSim(authRepository.tokenStore.getToken(), request)
        } else {
            publicServices.api.validateSim(request)
        }
    }
