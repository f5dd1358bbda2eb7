package de.talvovio.meincongstar.features.simcard.overviewlist

import androidx.compose.foundation.lazy.grid.LazyGridState
import obfuscated.SimCard

/** What the SIM card list sends to its view model. */
sealed class SimCardListEvent {
    data class Select(val simCard: SimCard) : SimCardListEvent()
    data object Add : SimCardListEvent()
    data class ScrollPositionChanged(val state: LazyGridState) : SimCardListEvent()
    data object Retry : SimCardListEvent()
    data object Back : SimCardListEvent()
}
