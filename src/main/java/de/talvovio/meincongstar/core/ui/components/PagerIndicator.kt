/*
 * Renders a centred, full-width row of small round dots, one per page. The dot whose index equals
 * currentPage is highlighted, and a tap on any dot passes that dot's page index to onClick.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * One dot per page of a pager, the current one in [activeColor]; a tap on a dot reports its page.
 */
@Composable
fun PagerIndicator(
    pageCount: Int,
    currentPage: Int,
    onClick: (Int) -> Unit,
    activeColor: Color,
    inactiveColor: Color,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth().testTag("pager indicator"),
        horizontalArrangement = Arrangement.Center,
    ) {
        // Pages run from 0 to pageCount - 1. A pageCount of 0 or less draws no dots, and a
        // currentPage outside that range leaves every dot inactive. Padding comes before size, so
        // each dot is an 8 dp coloured circle inside a 16 dp slot; for example, 5 pages take 80
        // dp.
        repeat(pageCount) { page ->
            Box(
                modifier = Modifier
                    .padding(4.dp)
                    .size(8.dp)
                    .background(if (page == currentPage) activeColor else inactiveColor, CircleShape)
                    .debounceClickable { onClick(page) }
            )
        }
    }
}
