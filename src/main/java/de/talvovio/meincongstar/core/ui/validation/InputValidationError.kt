/*
 * Validation failure carried as a MarsError: the message is passed on as the detail message, and a
 * null errorCode is replaced with "0", so the superclass never gets null there.
 */
package de.talvovio.meincongstar.core.ui.validation

import de.talvovio.meincongstar.core.network.MarsError

/**
 * Error that happened when performing a validation action
 */
class InputValidationError(override val message: String, errorCode: String?, errorReason: String?, httpErrorCode: Int) : MarsError(
    detailMessage = message, errorCode = errorCode ?: "0",
    errorReason = errorReason, httpErrorCode = httpErrorCode) {
    /**
     * These fields are read from the MarsError properties, not the constructor arguments.
     */
    override fun toString(): String {
        return "InputValidationError(message='$message', errorCode='$errorCode', errorReason='$errorReason', httpErrorCode='$httpErrorCode')"
    }
}
