package obfuscated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The customer's PayPal account: its payer (e-mail), whether it must be renewed, and why. */
@Parcelize
data class AccountHolder(
    val payer: String?,
    val updatable: Boolean?,
    val reason: String?,
) : Parcelable
