package de.talvovio.meincongstar.core.domain

/**
 * How the customer pays.
 */
enum class PaymentType {
    BANK_ACCOUNT,
    PAYPAL,
    NONE,
}
