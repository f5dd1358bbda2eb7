/*
 * Holds bank account details for display, all optional; locked defaults to false and comes with an
 * optional message and reason.
 */
package obfuscated

import de.talvovio.meincongstar.core.domain.BankAccountLockedReason

data class BankAccountDataState(
    val accountOwner: String? = null,
    val redactedIban: String? = null,
    val mandateId: String? = null,
    val bic: String? = null,
    val locked: Boolean? = false,
    val lockedMessage: String? = null,
    val lockedReason: BankAccountLockedReason? = null
)
