/*
 * Maps a field's text and optional validation error into a FieldState for display.
 */
package de.talvovio.meincongstar.features.contactdata

import obfuscated.FieldState
import obfuscated.FormField

internal class FieldStateMapper(
    private val fieldState: FormField<String>,
    private val showErrorTextNextToField: Boolean,
) : (String, CharSequence?) -> FieldState {
    /**
     * isError is true whenever error is non-null, even when the error text itself is hidden.
     */
    override fun invoke(flow: String, error: CharSequence?) = FieldState(
        value = flow,
        error = if (showErrorTextNextToField) error?.toString() else null,
        isError = error != null,
        isEnabled = fieldState.enabled,
    )
}
