/*
 * Keeps one CurrentTariffCard call's state, callback and change flags so the Compose runtime can
 * call the tariff card again during recomposition without the caller that created it.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import obfuscated.RecommendationUiState

// Recomposition entry that runs the card again with the updated change flags
internal class CurrentTariffCardBlock(
    private val uiState: RecommendationUiState,
    private final val onEvent: (RecommendationDetailAction) -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {
    /**
     * The runtime's Int argument goes unused; the captured flags are used instead, with their
     * lowest bit forced on, so 4 turns into 5 before updateChangedFlags processes it.
     */
    public override fun invoke(composer: Composer, unused: Int) {
        RecommendationViewKt.CurrentTariffCard(
            this.uiState,
            this.onEvent,
            composer,
            updateChangedFlags(this.changed or 1)
        )
        return
    }
}
