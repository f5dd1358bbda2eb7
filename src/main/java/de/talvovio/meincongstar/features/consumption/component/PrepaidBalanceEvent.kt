package de.talvovio.meincongstar.features.consumption.component

/** What the user does on the prepaid balance card. */
sealed class PrepaidBalanceEvent {
    /** The top-up button. */
    data object TopUp : PrepaidBalanceEvent()

    /** The card's arrow: the contract's connection data. */
    data object ConnectionData : PrepaidBalanceEvent()
}
