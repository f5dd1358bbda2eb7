package obfuscated

import androidx.annotation.StringRes
import de.talvovio.penny.R

/**
 * A button of a dialog described by a UI state: its label and the event it sends when tapped.
 */
data class DialogButton<E>(
    @StringRes val text: Int = R.string.dialog_positive,
    val onClick: E,
)
