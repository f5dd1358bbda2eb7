package de.talvovio.meincongstar.core.ui.components.fairtheme.contractselection

/**
 * What the user does with the contract header: opens the contract choice or the postbox.
 */
sealed class ContractSelectionHeaderEvent {
    data object ContractsClicked : ContractSelectionHeaderEvent()
    data object PostboxClicked : ContractSelectionHeaderEvent()
}
