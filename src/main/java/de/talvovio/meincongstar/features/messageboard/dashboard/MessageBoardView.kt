/*
 * Shows the dashboard message board. MessageBoardView gets the view model from the current screen,
 * collects its UI state and routes events back to handleEvent. MessageBoardContent fixes the
 * board's width and intrinsic height, and lets SkeletonLayout choose between the skeleton and the
 * pager. The pager keeps the visible page in local state, reports every page change to the view
 * model, and moves on horizontal swipes and dot taps. On each resume, the message at the view
 * model's current index is reported to its message listener again.
 */
package de.talvovio.meincongstar.features.messageboard.dashboard

import android.annotation.SuppressLint
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent as LifecycleEventEffect
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import obfuscated.FairTheme
import obfuscated.MessageBoardItem
import obfuscated.MessageBoardUiState

@Composable
internal fun MessageBoardView(modifier: Modifier = Modifier) {
    val screen = LocalScreen.current
    val messageBoardViewModel by screen.viewModels<MessageBoardViewModel>()
    MessageBoardContent(
        uiState = messageBoardViewModel.uiState.collectAsState().value,
        modifier = modifier,
        onEvent = messageBoardViewModel::handleEvent
    )
    // A null index becomes -1, so getOrNull yields null and nothing is reported. The same happens
    // when the index is past the end of the list or the messages are null.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        messageBoardViewModel.messages
            .value
            ?.getOrNull(messageBoardViewModel.currentIndex.value ?: -1)
            ?.let(messageBoardViewModel.messageListener::onMessageShown)
    }
}

@SuppressLint("RememberReturnType")
@Composable
private fun MessageBoardContent(
    uiState: MessageBoardUiState,
    modifier: Modifier = Modifier,
    onEvent: (MessageBoardViewModel.MessageBoardViewEvent) -> Unit
) {
    // The width comes from the screen configuration in dp, not from the incoming constraints, so
    // the board always spans the full screen width.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.toFloat()
    val layoutModifier = modifier
        .width(screenWidthDp.dp)
        .then(
            object : LayoutModifier {
                // Intrinsic height is the footer, plus the top and bottom margins, plus the width
                // divided by 2.3263888, with the sum truncated to Int. For example, a width of
                // 1000 px adds about 430 px on top of the footer and margins.
                override fun IntrinsicMeasureScope.maxIntrinsicHeight(
                    measurable: IntrinsicMeasurable,
                    width: Int
                ): Int {
                    val totalVerticalMargins =
                        verticalMargin.toPx() + verticalMargin.toPx()
                    // The content part grows with the available width
                    return (footerHeight.toPx() + totalVerticalMargins + width / 2.3263888f).toInt()
                }

                // Real measurement is left untouched: the child is measured with the given
                // constraints and placed at the origin. Only intrinsic height queries see the
                // formula above.
                override fun MeasureScope.measure(
                    measurable: Measurable,
                    constraints: Constraints
                ): MeasureResult {
                    val placeable = measurable.measure(constraints)
                    return layout(placeable.width, placeable.height) {
                        placeable.place(0, 0)
                    }
                }
            }
        )

    // The board shows as soon as there are items.
    SkeletonLayout(
        isLoading = uiState.isLoading,
        isVisible = uiState.items.isNotEmpty(),
        modifier = layoutModifier,
        loadingDisplayHeight = skeletonHeight,
        skeleton = { MessageBoardSkeleton(it) },
        content = { contentModifier ->
            MessageBoardPager(uiState.items, contentModifier, onEvent)
        }
    )
}

/**
 * One message at a time; a swipe shows the next or the previous one, the dots below tell which
 * one is on show (a tap on a dot shows its message).
 */
@Composable
private fun MessageBoardPager(
    items: List<MessageBoardItem>,
    modifier: Modifier,
    onEvent: (MessageBoardViewModel.MessageBoardViewEvent) -> Unit
) {
    // Keyed on items, so a new list resets the page to 0. The LaunchedEffect then reports page 0
    // for that list, even when the index number did not change.
    var currentPage by remember(items) { mutableIntStateOf(0) }
    LaunchedEffect(currentPage, items) {
        onEvent(MessageBoardViewModel.MessageBoardViewEvent.OnPageChanged(currentPage))
    }
    Column(modifier.padding(vertical = verticalMargin)) {
        Box(
            Modifier.pointerInput(items) {
                // Sums the signed horizontal drag of one gesture. A negative (leftward) total goes
                // forward one page; any other total, including zero, goes back one. The result is
                // clamped to the valid range, so on page 0 a rightward swipe gives -1, which is
                // clamped back to 0.
                var dragged = 0f
                detectHorizontalDragGestures(
                    onDragEnd = {
                        currentPage = (currentPage + if (dragged < 0) 1 else -1).coerceIn(0, items.lastIndex)
                        dragged = 0f
                    }
                ) { _, amount -> dragged += amount }
            }
        ) {
            // coerceAtMost keeps the index within the list. With an empty list, lastIndex is -1
            // and the lookup throws, so this relies on items being non-empty.
            MessageBoardPage(items[currentPage.coerceAtMost(items.lastIndex)], onEvent)
        }
        Row(
            modifier = Modifier.fillMaxWidth().height(footerHeight),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Dots appear only for two or more messages. The row keeps its footer height either
            // way, as the intrinsic height formula assumes.
            if (items.size > 1) {
                items.indices.forEach { index ->
                    Box(
                        Modifier
                            .padding(horizontal = FairTheme.spacing.xxs)
                            .size(FairTheme.spacing.xs)
                            .clip(CircleShape)
                            .background(if (index == currentPage) FairTheme.colors.primary else FairTheme.colors.greyAlpha)
                            .clickable { currentPage = index }
                    )
                }
            }
        }
    }
}

@Composable
private fun MessageBoardPage(
    item: MessageBoardItem,
    onEvent: (MessageBoardViewModel.MessageBoardViewEvent) -> Unit
) {
    Column(
        Modifier
            .padding(horizontal = FairTheme.spacing.m)
            .fillMaxWidth()
            .clip(RoundedCornerShape(FairTheme.dimensions.cornerRadius))
            .background(FairTheme.colors.backgroundEmphasis)
            .clickable { onEvent(MessageBoardViewModel.MessageBoardViewEvent.OnMessageClick(item)) }
            .padding(FairTheme.spacing.m)
            .testTag("message board item ${item.id}")
    ) {
        // The badge and action label render only when present. The whole card is one click target
        // sending OnMessageClick, so the action text has no handler of its own.
        item.badge?.let { Text(it, style = FairTheme.typography.label, color = FairTheme.colors.accent) }
        Text(item.title, style = FairTheme.typography.title, color = FairTheme.colors.titleText)
        Text(item.description, style = FairTheme.typography.body, color = FairTheme.colors.bodyText)
        item.action?.let {
            Text(
                it.label,
                style = FairTheme.typography.button,
                color = FairTheme.colors.link,
                modifier = Modifier.padding(top = FairTheme.spacing.xs)
            )
        }
    }
}

@Composable
private fun MessageBoardSkeleton(modifier: Modifier) {
    // The skeleton is an empty box whose size comes entirely from the modifier SkeletonLayout
    // passes in.
    Box(modifier)
}

/**
 * Passed to SkeletonLayout as loadingDisplayHeight.
 */
private val skeletonHeight = 180.dp

/** Space above and below the board, and the height of its page dots. */
private val verticalMargin = FairTheme.spacing.m
private val footerHeight = FairTheme.spacing.l
