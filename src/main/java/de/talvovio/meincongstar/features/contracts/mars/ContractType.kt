package de.talvovio.meincongstar.features.contracts.mars

/**
 * Whether a contract is paid in advance (prepaid credit) or billed afterwards.
 */
enum class ContractType {
    PRE_PAID,
    POST_PAID
}
