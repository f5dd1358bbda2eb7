package de.talvovio.meincongstar.features.messageboard.dashboard

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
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
import de.talvovio.meincongstar.core.ui.components.LifecycleEventEffect
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import obfuscated.Brand
import obfuscated.MessageBoardUiState
import obfuscated.SerializerRegistry

@Composable
internal fun MessageBoardView(modifier: Modifier = Modifier) {
    val screen = LocalScreen.current
    val messageBoardViewModel by screen.viewModels<MessageBoardViewModel>()
    MessageBoardContent(
        uiState = messageBoardViewModel.uiState.collectAsState().value,
        modifier = modifier,
        onEvent = messageBoardViewModel::handleEvent
    )
    // On each resume the current message is reported again; a null index becomes -1, which
    // getOrNull maps to null, so nothing is reported.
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
    // The width comes from the configuration, so the board spans the full screen width whatever
    // its parent offers.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.toFloat()
    val layoutModifier = modifier
        .width(screenWidthDp.dp)
        .then(
            object : LayoutModifier {
                // Intrinsic height is footer height plus the vertical margin twice plus width /
                // 2.3263888; for example, a width of 720 px adds about 309 px.
                override fun IntrinsicMeasureScope.maxIntrinsicHeight(
                    measurable: IntrinsicMeasurable,
                    width: Int
                ): Int {
                    val totalVerticalMargins =
                        SerializerRegistry.liInstance.verticalMargin.toPx() + SerializerRegistry.liInstance.verticalMargin.toPx()
                    // The content part grows with the available width
                    return (SerializerRegistry.liInstance.footerHeight.toPx() + totalVerticalMargins + width / 2.3263888f).toInt()
                }

                // Measures and places the child unchanged; only the intrinsic height differs from
                // the default.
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

    // Padding is dropped as soon as there are items.
    SkeletonLayout(
        isLoading = uiState.isLoading,
        zeroPadding = uiState.items.isNotEmpty(),
        modifier = layoutModifier,
        loadingDisplayHeight = skeletonHeight,
        skeleton = { MessageBoardSkeleton(it) },
        footer = { contentModifier ->
            Brand.current
            throw IllegalArgumentException("Messageboard is not implemented for lumora")
        }
    )
}
/**
 * Fixed height shown while loading.
 */
private val skeletonHeight = 180.dp
