/*
 * Shows a notification at the top of the screen that covers the status bar and can be dismissed by
 * tapping it or through the swiper. NotificationBar keeps a lagging copy of the incoming state and
 * a visibility flag, so a change first hides the old content and only then swaps or clears it.
 * DraggableNotification turns that flag into swiper restore or dismiss calls, measures its content
 * to get the hidden offset, and announces each shown message to accessibility services.
 * SwiperContent draws the icon, message and dragger over a blurred shadow, and
 * buildContentDescription supplies the spoken text.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.notification

import android.graphics.BlurMaskFilter
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.Dragger
import de.talvovio.penny.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import obfuscated.FairTheme
import obfuscated.NotificationBarTestTags

@Composable
fun NotificationBar(
    notificationBarState: NotificationBarState?,
    modifier: Modifier = Modifier
) {
    // the notification covers the status bar, so it is at least as high as the status bar
    val statusBarHeight = with(LocalDensity.current) { WindowInsets.statusBars.getTop(this).toDp() }
    // The bar's minimum height is the status bar inset plus the theme minimum, so the message row
    // still has room below the inset.
    val minHeight = statusBarHeight + FairTheme.dimensions.notificationMinHeight

    // These copies lag the parameter, so old content stays composed while it is hidden instead of
    // vanishing at once.
    var rememberedState by remember { mutableStateOf(notificationBarState) }
    var rememberedVisible by remember { mutableStateOf(notificationBarState != null) }
    val dismissAnimationDuration = 300L
    // There are four cases: nothing before or now, first arrival, removal, and replacement. A new
    // key cancels a coroutine still waiting in delay.
    LaunchedEffect(notificationBarState) {
        if (notificationBarState == null && rememberedState == null) {
            // We have nothing to do
            return@LaunchedEffect
        }
        // On first arrival there is nothing to hide, so the state is shown without waiting.
        if (notificationBarState != null && rememberedState == null) {
            rememberedState = notificationBarState
            rememberedVisible = true
            return@LaunchedEffect
        }
        // On removal the old state is kept through the delay, so the content is still there while
        // the bar hides, and it is cleared afterwards.
        if (notificationBarState == null) {
            rememberedVisible = false
            delay(dismissAnimationDuration)
            rememberedState = null
            return@LaunchedEffect
        }

        // On replacement the old message hides, waits dismissAnimationDuration, and only then is
        // the new one swapped in and shown.
        rememberedVisible = false
        delay(dismissAnimationDuration)
        rememberedState = notificationBarState
        rememberedVisible = true
    }

    Box(contentAlignment = Alignment.TopCenter) {
        DraggableNotification(
            testTags = NotificationBarTestTags(),
            visible = rememberedVisible,
            minHeight = minHeight,
            state = rememberedState?.let {
                // The wrapper reads rememberedState when it is called, not when it is built, so it
                // invokes the callback of the state held at that moment.
                it.copy(onDismiss = { dismissed -> rememberedState?.onDismiss?.invoke(dismissed) })
            },
            modifier = modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter),
        )
    }
}

@Composable
fun DraggableNotification(
    testTags: NotificationBarTestTags,
    visible: Boolean,
    minHeight: Dp,
    state: NotificationBarState?,
    modifier: Modifier = Modifier
) {
    // Starts at minHeight until the first measurement reports the real content height.
    var measuredContentHeight by remember { mutableStateOf(minHeight) }
    var contentIsFullyVisible by remember { mutableStateOf(false) }
    // The offset is negative so that it moves the content up by its own height. For example, 100dp
    // at density 2 gives -200 px.
    val dismissedOffset = -with(LocalDensity.current) { measuredContentHeight.toPx() }

    // Used by the swiper as its dismiss callback. Clears the visibility flag and forwards the
    // value to the state's onDismiss. The tap handler calls dismiss with true, and the visibility
    // effect calls it with false.
    fun onDismissStart(value: Boolean) {
        contentIsFullyVisible = false
        state?.onDismiss?.invoke(value)
    }

    fun onRestored() {
        contentIsFullyVisible = true
    }

    val swiperState = rememberSwiperState(::onDismissStart, ::onRestored, dismissedOffset, 0.3f)
    val view = LocalView.current

    // The flag set by NotificationBar is the only thing here that restores or hides the swiper.
    LaunchedEffect(visible) {
        if (visible) {
            swiperState.restore()
        } else {
            swiperState.dismiss(false)
        }
    }

    // When there is no state, nothing is composed. The swiper state stays remembered anyway.
    state?.let { state ->
        val contentDescription = state.buildContentDescription()

        // Keyed on the description as well, so replacing one message with another announces the
        // new text. Focus is requested first, so the announced bar also holds accessibility focus.
        LaunchedEffect(visible, contentDescription) {
            if (visible) {
                view.performAccessibilityAction(
                    AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                    null
                )
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
                view.announceForAccessibility(contentDescription)
            }
        }

        // The local function captures this composition's state. Re-assigning it makes the swiper
        // call the latest onDismiss instead of the one captured when it was created.
        LaunchedEffect(state.onDismiss) {
            swiperState.onDismiss = ::onDismissStart
        }

        // The height comes from the measurement below. Each report changes measuredContentHeight
        // and recomposes with the new height and offset.
        VerticalUpSwiper(visible, swiperState, modifier.height(measuredContentHeight)) {
            MeasureHeightOfContent(
                minHeight = minHeight,
                onHeightMeasured = { newHeight ->
                    measuredContentHeight = max(minHeight, newHeight)
                }
            ) {
                // The click handler is not a coroutine, so dismiss is launched in a scope tied to
                // this content.
                val coroutineScope = rememberCoroutineScope()
                val contentModifier = Modifier
                    .debounceClickable(
                        null,
                        stringResource(R.string.notification_custom_action_close),
                        null
                    ) {
                        coroutineScope.launch {
                            swiperState.dismiss(true)
                        }
                    }
                    .semantics {
                        // A negative index puts the notification ahead of siblings with the
                        // default index 0 in screen reader traversal.
                        traversalIndex = -1f
                        heading()
                    }
                    .focusable()
                SwiperContent(
                    state = state,
                    testTags = testTags,
                    modifier = contentModifier
                )
            }
        }
    }
}

@Composable
internal fun MeasureHeightOfContent(
    minHeight: Dp,
    onHeightMeasured: (Dp) -> Unit,
    content: @Composable () -> Unit,
) {
    // Only the first child is measured, so content must emit at least one layout node. Any further
    // children are ignored.
    Layout(content = content) { contentMeasurables, constraints ->
        // Consider at least the minimal height when requesting measure
        val contentPlaceable = contentMeasurables[0].measure(
            Constraints(
                maxWidth = constraints.maxWidth,
                minHeight = minHeight.toPx().toInt()
            )
        )
        // For example, content that is naturally 60dp with minHeight 90dp is measured at 90dp, and
        // 90dp is reported.
        onHeightMeasured(contentPlaceable.height.toDp())
        // The reported height is the parent's maxHeight, not the content height. The content is
        // drawn at the top of that space.
        layout(
            width = contentPlaceable.width,
            height = constraints.maxHeight
        ) {
            contentPlaceable.place(0, 0)
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SwiperContent(
    state: NotificationBarState,
    testTags: NotificationBarTestTags,
    modifier: Modifier = Modifier
) {
    val dimensions = FairTheme.dimensions
    val colors = FairTheme.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .customShadow(
                color = Color.Black,
                blurRadius = dimensions.shadowBlurRadius,
                offsetX = 0.dp,
                offsetY = 0.dp
            )
            .background(colors.notificationBackground)
            .testTag(testTags.container),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The background extends under the status bar, but the row is padded below it, so the icon
        // and text stay clear of system icons.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(
                    start = dimensions.iconSize,
                    top = dimensions.contentSpacing,
                    end = dimensions.iconSize
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is hidden from accessibility because the message text carries the full
            // description.
            Image(
                modifier = Modifier
                    .testTag(testTags.icon)
                    .semantics {
                        // the text below describes the notification
                        invisibleToUser()
                    }
                    .size(dimensions.iconSize),
                painter = painterResource(id = state.iconId),
                contentDescription = null,
                colorFilter = ColorFilter.tint(state.iconColor)
            )

            val contentDescription = state.buildContentDescription()

            Text(
                modifier = Modifier
                    .testTag(testTags.message)
                    .semantics {
                        // When there is no message, the description is empty rather than absent.
                        this.contentDescription = contentDescription ?: ""
                    }
                    .padding(start = dimensions.contentSpacing),
                text = state.messageResId?.let { stringResource(id = it) } ?: state.message ?: "",
                style = FairTheme.typography.notificationMessage.copy(
                    color = colors.notificationText
                ),
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }

        Spacer(modifier = Modifier.height(dimensions.draggerSpacing))

        Dragger(
            colors.dragger,
            Modifier.padding(bottom = dimensions.draggerBottomPadding)
        )
    }
}

/**
 * Draws a rectangle the size of the element, shifted by the offsets and blurred by the radius.
 * SwiperContent applies the background after this modifier, so the background covers the rectangle
 * and only the blurred edge outside the bounds shows as a shadow.
 */
private fun Modifier.customShadow(
    color: Color,
    blurRadius: Dp,
    offsetX: Dp,
    offsetY: Dp
) = drawBehind {
    drawIntoCanvas { canvas ->
        val paint = Paint()
        val frameworkPaint = paint.asFrameworkPaint()
        // With a zero radius no mask filter is set, and the rectangle is drawn solid.
        if (blurRadius != 0.dp) {
            frameworkPaint.maskFilter =
                BlurMaskFilter(blurRadius.toPx(), BlurMaskFilter.Blur.NORMAL)
        }
        frameworkPaint.color = color.toArgb()
        val leftPixel = offsetX.toPx()
        val topPixel = offsetY.toPx()
        canvas.drawRect(
            leftPixel,
            topPixel,
            size.width + leftPixel,
            size.height + topPixel,
            paint
        )
    }
}

@Composable
fun NotificationBarState.buildContentDescription(): String? {
    val contentDescription = messageResId?.let {
        stringResource(id = it)
    } ?: message
    return contentDescription?.let {
        stringResource(contentDescriptionPrefixResId) + " " + contentDescription
    }
}
