package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the connection data settings show: a dialog (progress or error), whether connection data is
 * stored and whether in the short format.
 */
data class ConnectionDataConfigUiState(
    val dialog: DialogState,
    val isConnectionDataActive: Boolean,
    val isShortConnectionDataFormatActive: Boolean,
)
