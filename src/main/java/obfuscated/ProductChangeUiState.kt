package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the product change's starter shows: loading, its retry dialog, the refusal of the backend,
 * and whether a chosen product waits (then the loading looks like the configurator).
 */
data class ProductChangeUiState(
    val dialogState: DialogState,
    val errorDialog: ProductChangeError?,
    val hasProductId: Boolean,
)

/** The backend's reason why the contract's product can't change now, with its link for more. */
data class ProductChangeError(
    val message: String?,
    val additionalInformationURL: String?,
)
