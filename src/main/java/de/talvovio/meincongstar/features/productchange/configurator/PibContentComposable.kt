package de.talvovio.meincongstar.features.productchange.configurator

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Replays PibContent with its stored arguments. Bit 0 is set on the changed flags so the body is
 * not skipped.
 */
private class PibContentComposable(
    private val informationSheetUrl: String,
    private val onEvent: (ConfiguratorEvent) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        PibContent(
            informationSheetUrl,
            onEvent,
            p1,
            updateChangedFlags(changed or 1)
        )
    }
}
