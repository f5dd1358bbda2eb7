package de.talvovio.meincongstar.core.api.deeplink

/**
 * The web pages of a contract a deep link can ask the contract details to open (passed as the
 * "DeepLinkWebTarget" argument, by name).
 */
enum class ContractDeepLinkWebTarget {
    TERMINATE_CONTRACT,
}
