package obfuscated

/**
 * What the contract header shows: the phone number (or its fallback text) and the tariff; both
 * empty while no contract is known.
 */
data class ContractSelectionHeaderUiState(
    val msisdn: String,
    val contractDescription: String,
)
