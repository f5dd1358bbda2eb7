package obfuscated

import androidx.annotation.DrawableRes

/**
 * One record of the connection data list as shown: its icon and unit, date (with the text a screen
 * reader reads for it), time, the number with its network, and the amount (with its spoken form).
 */
data class ConnectionDataItem(
    @DrawableRes val icon: Int,
    val unit: String,
    val date: String,
    val dateContentDescription: String,
    val time: String,
    val number: String,
    val amount: String,
    val amountContentDescription: String,
)
