/*
 * Lays out a row of equal-width tabs with a rounded indicator behind the selected tab, which
 * slides to a new tab when the selection changes. The row width is the screen width less the
 * horizontal padding on both sides, split into itemCount slots by integer division. A
 * SubcomposeLayout first composes the tabs and measures each at the slot width to find the
 * tallest. During placement it composes the indicator at a size derived from the slot width and
 * that height. The selected index reaches the tabs through a composition local and sets the
 * indicator's animated target.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.animation.core.FastOutSlowInEasing as standardEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape as roundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times
import de.talvovio.meincongstar.core.extensions.screenWidth
import obfuscated.FairTheme as AppTheme

/**
 * <p>A custom tab row which splits the screen width minus the horizontal padding evenly between
 * its tabs and draws an animated indicator behind the selected tab.</p>
 */
@Composable
fun AnimatedTabRow(
    backgroundColor: Color,
    indicatorColor: Color,
    selectedTabIndex: Int,
    itemCount: Int,
    horizontalPadding: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {

    // The padding on both sides is converted to pixels before it is subtracted. For example, a
    // screenWidth of 1080 with 16 dp padding at density 3 gives 1080 − 96 = 984, truncated to Int.
    val tabRowWidth =
        (screenWidth - with(LocalDensity.current) { (2 * horizontalPadding).toPx() }).toInt()
    // Integer division, so 984 / 3 gives 328 per tab, and any remainder pixels stay unused at the
    // end of the row. itemCount must be positive, because zero throws ArithmeticException.
    val itemWidth = tabRowWidth / itemCount

    val indicatorPadding = AppTheme.dimensions.smallPadding
    // Subtracts the padding's dp value as a plain number, so 328 − 8 gives 320. Every tab shares
    // this one width, so the indicator keeps the same size on each tab.
    val indicatorWidth =
        (itemWidth - indicatorPadding.value).toInt()

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = roundedCornerShape(AppTheme.dimensions.cornerRadius),
        color = backgroundColor
    ) {

        SubcomposeLayout(modifier = Modifier.selectableGroup()) { constraints ->

            // The tabs learn which of them is selected from LocalSelectedTabIndex.
            val tabMeasurables = subcompose(SubComposeID.TAB_ITEM) {
                CompositionLocalProvider(LocalSelectedTabIndex provides selectedTabIndex, content)
            }

            // Each tab is forced to exactly itemWidth horizontally and keeps the incoming height
            // constraints.
            val preItemMeasurables = tabMeasurables.map {
                it.measure(
                    constraints.copy(
                        minWidth = itemWidth,
                        maxWidth = itemWidth,
                    )
                )
            }

            // The row is as tall as its tallest tab. maxOf throws if the content emits no tabs.
            val itemHeight = preItemMeasurables.maxOf { it.height }

            // Makes one slot per emitted tab, not per itemCount. With a slot width of 328, tab 2
            // starts at 656 px, which is then converted to dp.
            val tabPositions = List(preItemMeasurables.size) { idx ->
                TabPosition(
                    left = (itemWidth * idx).toDp(),
                    width = indicatorWidth.toDp(),
                )
            }

            layout(tabRowWidth, itemHeight) {

                // Place the indicator first so the tabs are drawn on top of it
                subcompose(SubComposeID.INDICATOR) {

                    // selectedTabIndex must lie within the emitted tabs, or this lookup throws.
                    val startPosition = tabPositions[selectedTabIndex]

                    Box(
                        modifier = Modifier
                            .composed {

                                // Both animations re-target whenever the selected slot changes and
                                // ease from their previous values over 250 ms. Because every slot
                                // has the same width, only the offset visibly moves.
                                val currentTabWidth = animateDpAsState(
                                    targetValue = startPosition.width,
                                    label = "currentTabWidth",
                                    animationSpec = tween(
                                        easing = standardEasing,
                                        durationMillis = 250
                                    )
                                )

                                val indicatorOffset = animateDpAsState(
                                    targetValue = startPosition.left,
                                    label = "indicatorOffset",
                                    animationSpec = tween(
                                        easing = standardEasing,
                                        durationMillis = 250
                                    )
                                )

                                // The animated width and offset wrap the fixed height, width and
                                // padding below. The offset shifts the indicator from x = 0 to the
                                // selected slot's left edge, and the padding insets the coloured
                                // background on every side.
                                fillMaxHeight()
                                    .width(currentTabWidth.value)
                                    .offset(x = indicatorOffset.value)
                            }
                            .height(itemHeight.toDp())
                            // Take the indicator width and not the parent size so we can match it
                            // with the calculated positions.
                            .width(indicatorWidth.toDp())
                            .padding(all = indicatorPadding)
                            .background(
                                color = indicatorColor,
                                shape = roundedCornerShape(AppTheme.dimensions.cornerRadius)
                            )
                    )
                }.forEach {
                    // Measured at exactly the indicator width and row height, so it matches the
                    // size its modifiers request.
                    val indicatorPlaceable =
                        it.measure(Constraints.fixed(indicatorWidth, itemHeight))
                    // Placed before the tabs, so it is drawn beneath them. Its horizontal position
                    // comes only from the animated offset.
                    indicatorPlaceable.placeRelative(0, 0)
                }

                // Draw all the tabs
                preItemMeasurables.forEachIndexed { index, placeable ->
                    placeable.placeRelative(index * itemWidth, 0)
                }
            }
        }
    }
}

/** The left edge and width of one tab's slot, for the indicator. */
private data class TabPosition(val left: Dp, val width: Dp)

/** The two subcompositions of the row: the tabs first, then the indicator behind them. */
private enum class SubComposeID { TAB_ITEM, INDICATOR }
