package de.talvovio.meincongstar.core.network

import androidx.annotation.Keep as Wz
import retrofit2.HttpException

/**
 * This exception can be thrown when the request was unsuccessful
 *
 * @property errorCode the error code on error from backend
 */
@Wz
open class MarsError : Exception {
    /**
     * Stays "0" unless a backend code is given; hashCode uses its Int value when it is numeric.
     */
    var errorCode: String = "0"
        private set

    var errorReason: String? = null
        private set

    /**
     * Stays 0 unless given explicitly or taken from an HttpException.
     */
    var httpErrorCode: Int = 0
        private set

    constructor(detailMessage: String?) : super(detailMessage)
    constructor(
        detailMessage: String?,
        errorCode: String
    ) : super(detailMessage) {
        this.errorCode = errorCode
    }

    constructor(
        detailMessage: String?,
        error: Throwable?
    ) : super(detailMessage, error)

    constructor(
        detailMessage: String?,
        errorCode: String,
        errorReason: String?,
        httpErrorCode: Int = 0,
    ) : super(detailMessage) {
        this.errorCode = errorCode
        this.errorReason = errorReason
        this.httpErrorCode = httpErrorCode
    }

    /**
     * The message becomes the HttpException's toString, as with any Throwable built from a cause;
     * errorCode stays "0".
     */
    constructor(error: HttpException) : super(error) {
        this.httpErrorCode = error.code()
    }

    /**
     * Only errorCode and message count; errorReason, httpErrorCode and the cause are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as MarsError

        if (errorCode != other.errorCode) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorCode.toIntOrNull() ?: errorCode.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

}
