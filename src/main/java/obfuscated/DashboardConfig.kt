package obfuscated

/**
 * The dashboard as the user arranged it, per contract.
 */
data class DashboardConfig(
    val contracts: List<DashboardContractConfig> = emptyList(),
)

/** The cards of one contract's dashboard. */
data class DashboardContractConfig(
    val contract: DashboardContractDescription,
    val components: List<DashboardComponentConfig>,
)

/**
 * Whether a card is [displayed] and where ([sortOrderPriority]; null keeps the card's own).
 */
data class DashboardComponentConfig(
    val componentId: String,
    val displayed: Boolean,
    val sortOrderPriority: Double?,
)
