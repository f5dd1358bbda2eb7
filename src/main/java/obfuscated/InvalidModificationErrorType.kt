/*
 * Defines a DomError for invalid modification, passing its fixed type string to the base
 * constructor.
 */
package obfuscated

import androidx.credentials.exceptions.domerrors.DomError

class InvalidModificationErrorType : DomError(TYPE_INVALID_MODIFICATION_ERROR) {

    companion object {
        const val TYPE_INVALID_MODIFICATION_ERROR: String =
            "androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR"
    }
}
