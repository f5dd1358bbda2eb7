package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * The SIM card list: its cards (and the booking tile when an extra card can be booked), the
 * contract named in the headline, and the dialog shown above it.
 */
data class SimCardListUiState(
    val progressState: DialogState = DialogState.ContentState(),
    val simCards: List<SimCardItem> = emptyList(),
    val headlineValue: String = "",
    val scrollPosition: ScrollPosition = ScrollPosition(),
    val isLoadingMore: Boolean = false,
)
