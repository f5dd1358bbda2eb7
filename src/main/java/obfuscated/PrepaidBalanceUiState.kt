package obfuscated

import de.talvovio.meincongstar.features.consumption.component.ConsumptionState
import java.time.ZonedDateTime

/** The prepaid balance card: whether it shows for the contract, and the balance or its error. */
data class PrepaidBalanceUiState(
    val isLoading: Boolean,
    val consumptionState: ConsumptionState?,
)

/** A contract's prepaid credit in euros, as of [lastUpdate]. */
data class PrepaidBalance(
    val amount: Double,
    val lastUpdate: ZonedDateTime?,
    val isHighlighted: Boolean,
)
