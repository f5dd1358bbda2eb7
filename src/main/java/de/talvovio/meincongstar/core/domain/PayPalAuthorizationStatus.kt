package de.talvovio.meincongstar.core.domain

/**
 * The state of a PayPal authorisation the customer started.
 */
enum class PayPalAuthorizationStatus {
    PENDING,
    FINALIZED,
    ABORTED,
    UNKNOWN,
}
