package de.talvovio.meincongstar.core.api.deeplink

/**
 * What a deep link can ask the SIM card manage screen to open at once; the argument is the
 * entry's name.
 */
enum class ManageSimCardDeepLinkWebTarget {
    ActivateSimCard,
    ReplaceSimCard,
}
