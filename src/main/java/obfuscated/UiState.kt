package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/** A screen whose state is only the dialog shown above its fixed content. */
data class UiState(val dialog: DialogState)
