package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * The manage screen of one SIM card: the card, whether any of its actions is offered
 * ([isActionable]), and whether the contract's third-party lock can be set ([canAddSimCard]).
 */
data class ManageSimCardUiState(
    val dialogState: DialogState,
    val simCard: SimCard?,
    val isActionable: Boolean,
    val canAddSimCard: Boolean,
)
