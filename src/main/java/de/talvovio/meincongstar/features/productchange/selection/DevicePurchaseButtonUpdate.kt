package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.runtime.Composer
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import obfuscated.ChangedFlags

internal class DevicePurchaseButtonUpdate(
    private val product: ProductChangeData.Product,
    private val onEvent: (SelectionAction) -> Unit,
    private val index: Int,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Recomposes DevicePurchaseButton with its captured arguments; the incoming p2 is ignored
        // and bit 1 is set in the stored flags.
        DevicePurchaseButton(
            product,
            onEvent,
            index,
            p1,
            ChangedFlags.update(changed or 1),
        )
    }
}
