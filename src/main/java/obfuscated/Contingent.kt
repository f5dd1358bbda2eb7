package obfuscated

import de.talvovio.meincongstar.core.domain.ContingentType

/**
 * An included allowance of a contract, e.g. data volume or minutes.
 */
data class Contingent(
    val type: ContingentType,
    val description: String,
    val amount: Int,
)
