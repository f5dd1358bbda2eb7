/*
 * When run is called, attaches a server-supplied error message to one field through the view
 * model's address validator.
 */
package de.talvovio.meincongstar.features.contactdata

import de.talvovio.validation.ValidationErrors
import obfuscated.Field

internal class ServerSideErrorSetter(
    private val model: ChangeContactDataViewModel,
    private val message: String,
    private val validatedField: Field<String>,
) {
    fun run() {
        ValidationErrors.setServerSideError(model.addressValidator, message, validatedField)
    }
}
