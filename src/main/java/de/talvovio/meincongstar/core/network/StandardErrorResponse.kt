package de.talvovio.meincongstar.core.network

import androidx.annotation.Keep

/**
 * This class represents the error response from mars.
 *
 * @property errorCode the error code from backend
 * @property errorText the error text from backend
 * @property errorReason the error reason. Some errors may include this in addition to the error text.
 */
@Keep
data class StandardErrorResponse(
    val errorCode: String,
    val errorText: String?,
    val errorReason: String?
) {
    /**
     * errorText becomes the exception message, and httpErrorCode stays 0.
     */
    fun toMarsError() = MarsError(
        detailMessage = errorText,
        errorCode = errorCode,
        errorReason = errorReason
    )
}
