/*
 * Holds a dialog state alongside the bank account change state.
 */
package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

data class ProductChangeBankAccountUiState(
    val state: DialogState,
    val bankAccountState: ChangeBankAccountUiState
)
