package de.talvovio.meincongstar.features.esim

/**
 * Whether the dashboard offers to activate the selected contract's eSIM.
 */
sealed class ESimState {
    data object Hidden : ESimState()

    /** The eSIM of the contract [contractId] waits to be activated. */
    data class Visible(val contractId: String) : ESimState()
}
