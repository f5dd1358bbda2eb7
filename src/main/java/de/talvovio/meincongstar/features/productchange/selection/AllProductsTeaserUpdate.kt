package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.runtime.Composer
import de.talvovio.meincongstar.core.domain.ProductType
import obfuscated.ChangedFlags
import obfuscated.DpValue

internal class AllProductsTeaserUpdate(
    private val onEvent: (SelectionAction) -> Unit,
    private val type: ProductType,
    private val pageMinHeight: DpValue,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Re-invokes AllProductsTeaser with the captured arguments; the incoming p2 is ignored and
        // bit 1 is set in the stored flags.
        AllProductsTeaser(
            onEvent,
            type,
            pageMinHeight,
            p1,
            ChangedFlags.update(changed or 1),
        )
    }
}
