package de.talvovio.meincongstar.core.domain

/**
 * Why the bank account of a customer cannot be changed.
 */
enum class BankAccountLockedReason {
    PERMANENTLY_LOCKED,
    CURRENTLY_CHANGING,
    OTHER,
}
