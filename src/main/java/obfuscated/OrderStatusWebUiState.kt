package obfuscated

/**
 * The order status page of the contract [contractId]: its [request] once known, and whether the
 * page is still loading (the contract's header shows meanwhile).
 */
data class OrderStatusWebUiState(
    val request: WebViewRequest?,
    val contractId: String,
    val isLoading: Boolean,
)
