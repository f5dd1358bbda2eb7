package obfuscated

import de.talvovio.meincongstar.core.domain.BankAccountLockedReason
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The customer's direct-debit bank account with its mandate, and whether (and why) it cannot be
 * changed now.
 */
@Parcelize
data class BankAccount(
    val iban: String?,
    val bic: String?,
    val isFullyLocked: Boolean,
    val message: String?,
    val lockedReason: BankAccountLockedReason?,
    val mandate: String?,
) : Parcelable
