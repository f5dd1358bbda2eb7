package obfuscated

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.talvovio.meincongstar.features.profile.ProfileEvent

/**
 * The profile's hint about the e-mail address: its texts, the button (none without a label) with
 * the event it sends, and the button's icon when it leaves the app.
 */
data class MailVerificationHint(
    @StringRes val title: Int,
    @StringRes val description: Int,
    @StringRes val buttonLabel: Int?,
    val clickEvent: ProfileEvent?,
    @DrawableRes val buttonIcon: Int? = null,
    val isExternalLink: Boolean = false,
)
