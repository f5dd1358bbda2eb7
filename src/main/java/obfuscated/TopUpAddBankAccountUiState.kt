package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the bank account step of the first top-up shows: the dialog above it, its title, the
 * bank account form and whether the account owner hint is open.
 */
data class TopUpAddBankAccountUiState(
    val dialogState: DialogState,
    val title: String,
    val showAccountOwnerDialog: Boolean,
    val changeBankAccountState: ChangeBankAccountUiState,
)
