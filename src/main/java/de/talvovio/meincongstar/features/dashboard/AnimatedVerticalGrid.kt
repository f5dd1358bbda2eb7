package de.talvovio.meincongstar.features.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The items of an [AnimatedVerticalGrid], each with its key and the number of columns it spans;
 * the content gets the modifier that animates the item's moves.
 */
class AnimatedVerticalGridScope {
    internal class Item(val key: String, val span: Int, val content: @Composable (Modifier) -> Unit)

    internal val items = mutableListOf<Item>()

    fun item(key: String, span: Int, content: @Composable (Modifier) -> Unit) {
        items += Item(key, span, content)
    }
}

/**
 * A grid of [columns] columns whose items move to their new places animated when [animate] is
 * set (while cards are dragged or added), instead of jumping.
 */
@Composable
fun AnimatedVerticalGrid(
    columns: Int,
    horizontalSpacing: Dp,
    verticalSpacing: Dp,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    state: LazyGridState = rememberLazyGridState(),
    animate: Boolean = true,
    content: AnimatedVerticalGridScope.() -> Unit,
) {
    val scope = AnimatedVerticalGridScope().apply(content)
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = modifier,
        state = state,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(verticalSpacing),
        horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
    ) {
        scope.items.forEach { gridItem ->
            item(key = gridItem.key, span = { GridItemSpan(gridItem.span.coerceIn(1, columns)) }) {
                gridItem.content(if (animate) Modifier.animateItem() else Modifier)
            }
        }
    }
}
