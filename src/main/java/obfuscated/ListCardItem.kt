package obfuscated

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One row of a list card: its text, the icon at its end (an arrow unless given), whether it is
 * offered, whether it leaves the app, and what a tap does.
 */
data class ListCardItem(
    @StringRes val title: Int,
    @DrawableRes val trailingIcon: Int? = null,
    val testTag: String,
    val enabled: Boolean = true,
    val useExternalAppAction: Boolean = false,
    val onItemClicked: () -> Unit,
)

/** The title above a list card's rows. */
data class ListCardTitle(
    val title: String,
    val testTag: String,
)
