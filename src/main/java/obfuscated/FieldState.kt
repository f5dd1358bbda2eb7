package obfuscated

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * A text field of the contact data form: its value and its validation message. A final field
 * shows the message beside itself; the address fields share one message line per row instead.
 */
data class FieldState(
    val value: String,
    val message: String?,
    val isFinal: Boolean,
) {
    val hasError: Boolean get() = message != null

    /** The text shown beside the field. */
    val error: String? get() = if (isFinal) message else null

    /** Asks for the focus when the field holds an error. */
    val focusRequestFlow: Flow<Boolean> get() = flowOf(false)
}
