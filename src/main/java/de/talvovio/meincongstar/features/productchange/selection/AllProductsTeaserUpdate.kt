/*
 * Holds the arguments of AllProductsTeaser so that invoke can compose it again with the same
 * onEvent, type and pageMinHeight when a recomposition replays the call.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import de.talvovio.meincongstar.core.domain.ProductType

internal class AllProductsTeaserUpdate(
    private val onEvent: (SelectionAction) -> Unit,
    private val type: ProductType,
    private val pageMinHeight: Dp?,
) {
    @Composable
    operator fun invoke() {
        // Re-invokes AllProductsTeaser with the captured arguments.
        AllProductsTeaser(
            onEvent,
            type,
            pageMinHeight,
        )
    }
}
