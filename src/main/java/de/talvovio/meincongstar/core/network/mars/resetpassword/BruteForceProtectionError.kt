package de.talvovio.meincongstar.core.network.mars.resetpassword

import de.talvovio.meincongstar.core.network.MarsError

/**
 * The backend refused the request because of too many attempts (it answered with a Retry-After
 * header); [errorCode] tells which limit was hit.
 */
class BruteForceProtectionError(
    message: String,
    errorCode: String,
    errorReason: String?,
) : MarsError(message, errorCode, errorReason)
