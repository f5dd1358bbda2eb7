/*
 * Exception with a message and optional cause; @Keep preserves it during code shrinking.
 */
package de.talvovio.meincongstar

import androidx.annotation.Keep

@Keep
class StartupException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause) {}
