package obfuscated

import androidx.annotation.StringRes
import androidx.compose.ui.text.TextStyle
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardType

/**
 * What an SMS or telephony card shows: its [title], the amount left or the flat rate ([content])
 * or an [error], the line under the amount ([subtitle]), a [hint] (offline, refresh failed), the
 * time left and the end of the period, the expected use and when the use was counted. Only a card
 * with content opens its details ([isClickable]).
 */
data class SmsTelephonyCardData(
    val type: SmsTelephonyCardType,
    val title: String,
    val subtitle: String = "",
    val content: CardContentData? = null,
    val error: CardErrorData? = null,
    val hint: String? = null,
    val remainingTime: String? = null,
    val validUntil: String? = null,
    val estimated: String? = null,
    val lastUpdate: String? = null,
    val isClickable: Boolean = content != null,
    val isConnectionDataVisibilityAllowed: Boolean? = null,
    val textStyles: CardTextStyles,
) {
    /** A flat rate has no amount left: its bar is drawn full. */
    val isUnlimited: Boolean get() = content?.useAllowanceBarChart == true
}

/**
 * The amount of a card: what is left ([volumeLeftFormatted], or the flat rate's word) with its
 * unit ([titleFragment]), the share left for the bar (none: no bar), and what was used with its
 * label.
 */
data class CardContentData(
    val volumeLeftFormatted: String,
    val titleFragment: String?,
    val normalisedLeft: Float?,
    val useAllowanceBarChart: Boolean = false,
    val footerUsedValue: String? = null,
    @StringRes val footerUsedType: Int? = null,
)

/** The error a card shows instead of its amount. */
data class CardErrorData(val title: String, val subtitle: String)

/** The styles of a card's amount and of its unit. */
data class CardTextStyles(val valueStyle: TextStyle, val unitStyle: TextStyle)
