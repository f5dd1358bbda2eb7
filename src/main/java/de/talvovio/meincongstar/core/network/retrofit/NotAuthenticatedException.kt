package de.talvovio.meincongstar.core.network.retrofit

import java.util.concurrent.CancellationException

/**
 * A remote call that needs a login was made or answered without one (no token, or 401); such
 * calls are given up like cancelled ones.
 */
class NotAuthenticatedException(message: String?) : CancellationException(message)
