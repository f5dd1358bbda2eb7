package obfuscated

import de.talvovio.meincongstar.core.domain.BankAccountLockedReason

/**
 * The customer's direct-debit bank account with its mandate, and whether (and why) it cannot be
 * changed now.
 */
data class BankAccount(
    val iban: String?,
    val bic: String?,
    val isFullyLocked: Boolean,
    val message: String?,
    val lockedReason: BankAccountLockedReason?,
    val mandate: String?,
)
