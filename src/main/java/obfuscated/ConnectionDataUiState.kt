package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the connection data overview shows: a dialog (progress or error), the records and whether
 * the empty message is shown.
 */
data class ConnectionDataUiState(
    val state: DialogState,
    val items: List<ConnectionDataItem>,
    val showIsEmptyMessage: Boolean,
)
