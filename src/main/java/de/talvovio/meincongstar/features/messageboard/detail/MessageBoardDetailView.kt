/*
 * Renders the detail screen of one message-board entry with Jetpack Compose. The view-model
 * overload collects the ui state and passes it, with handleEvent as the event sink, to the
 * stateless overload. That overload shows either a skeleton or a ProgressLayout. Inside the
 * layout, MessageBoardDetailViewContent draws a scrolling column with title, description, optional
 * structured blocks and legacy HTML, then an optional action button. State flows down only as
 * parameters, and the only way back up is onEvent.
 */
package de.talvovio.meincongstar.features.messageboard.detail

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material.Text
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import java.util.Locale
import obfuscated.FairTheme
import obfuscated.isWholeNumber
import obfuscated.MessageBoardUiState

/**
 * Because uiState is collected with collectAsState, every new state value recomposes the stateless
 * overload below.
 */
@Composable
fun MessageBoardDetailView(viewModel: MessageBoardDetailViewModel) {
    val uiState by viewModel.uiState.collectAsState()

    MessageBoardDetailView(
        uiState = uiState,
        onEvent = viewModel::handleEvent
    )
}

/**
 * Draws purely from the given state and passes onEvent on unchanged, so no view model is needed to
 * drive it.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun MessageBoardDetailView(
    uiState: MessageBoardUiState,
    onEvent: (MessageBoardDetailEvent) -> Unit,
) {
    FairThemeContainer {
        Box(
            Modifier
                .testTag("message board detail root"),
            Alignment.TopStart,
        ) {
            // While the message loads, its skeleton stands in for it.
            if (uiState.progressUiState is DialogState.ContentState && uiState.detailUiState == null) {
                `ComposableSingletons$MessageBoardDetailViewKt`.skeletonLambda()
            } else {
                // Any other combination goes through ProgressLayout with the same progress state,
                // and the message content fills its slot.
                ProgressLayout(
                    progressState = uiState.progressUiState,
                    onEvent = onEvent,
                ) {
                    MessageBoardDetailViewContent(
                        uiState = uiState,
                        onEvent = onEvent,
                    )
                }
            }
        }
    }
}

@Composable
fun MessageBoardDetailViewContent(
    uiState: MessageBoardUiState,
    onEvent: (MessageBoardDetailEvent) -> Unit,
) {
    val scrollState = rememberScrollState()

    Column(
        Modifier
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
    ) {
        // Column is inline, so this return leaves the whole function: with no detail state the
        // scroll column stays empty and no action button is drawn.
        val detailUiState = uiState.detailUiState ?: return
        Column(
            modifier = Modifier
                .padding(
                    vertical = FairTheme.spacing.l,
                    horizontal = FairTheme.spacing.m,
                )
                .fillMaxWidth()
                // Accessibility services read the message as one node
                .semantics(mergeDescendants = true) {

                },
        ) {
            // Locale.ROOT keeps the uppercasing independent of the device language, so letters
            // like i map the same everywhere.
            val title = detailUiState.title.uppercase(Locale.ROOT)
            val titleStyle = FairTheme.typography.title
            Text(title, style = titleStyle, color = FairTheme.colors.titleText)
            Text(
                detailUiState.description,
                style = FairTheme.typography.body,
                color = FairTheme.colors.bodyText,
                modifier = Modifier.padding(top = FairTheme.spacing.s),
            )
            // Structured blocks appear in a fixed order: promotion, data volume, speed, selling
            // points, then price. Each block is skipped when its part is null.
            detailUiState.dynamicMessageContent?.let { content ->
                content.promotion?.let { promotion ->
                    Text(
                        listOfNotNull(promotion.prefix, promotion.value, promotion.suffix).joinToString(" "),
                        style = FairTheme.typography.headline,
                        color = FairTheme.colors.accent,
                        modifier = Modifier.padding(top = FairTheme.spacing.m),
                    )
                }
                content.dataVolume?.let { volume ->
                    Text(
                        "%s %s".format(volume.actual.amount.formatAmount(), volume.actual.unit),
                        style = FairTheme.typography.headingSmall,
                        color = FairTheme.colors.titleText,
                        modifier = Modifier.padding(top = FairTheme.spacing.m),
                    )
                }
                // Unlike the other blocks, this line has no top padding, so it sits directly under
                // the preceding block.
                content.transferSpeed?.let { speed ->
                    Text("${speed.value} ${speed.unit}", style = FairTheme.typography.body, color = FairTheme.colors.bodyText)
                }
                // Each selling point is one line of its description and additional description
                // joined by a space, and a null list draws nothing.
                content.usps?.forEach { usp ->
                    Text(
                        listOfNotNull(usp.description, usp.additionalDescription).joinToString(" "),
                        style = FairTheme.typography.body,
                        color = FairTheme.colors.bodyText,
                        modifier = Modifier.padding(top = FairTheme.spacing.xs),
                    )
                }
                // The price always has two decimals in German format, so 9.9 becomes "9,90 €". The
                // duration label follows when it is not null.
                content.recurringPrice?.chargedPrice?.let { price ->
                    Text(
                        listOfNotNull(String.format(Locale.GERMAN, "%.2f \u20ac", price), content.recurringPrice.durationLabel)
                            .joinToString(" "),
                        style = FairTheme.typography.headingSmall,
                        color = FairTheme.colors.priceText,
                        modifier = Modifier.padding(top = FairTheme.spacing.m),
                    )
                }
            }
            // The HTML body is drawn after any structured content, so an entry with both shows
            // both.
            detailUiState.legacyMessageContent?.let { content ->
                Html(
                    text = content.bodyHtml,
                    modifier = Modifier.padding(top = FairTheme.spacing.m),
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.bodyText),
                )
            }
        }
        // The button sits outside the padded column, so it gets only horizontal padding. A click
        // sends the action's url and label through onEvent.
        detailUiState.action?.let { action ->
            PrimaryButton(
                text = action.label,
                testTag = "message board detail action",
                modifier = Modifier.padding(horizontal = FairTheme.spacing.m),
                onClick = { onEvent(MessageBoardDetailEvent.OnActionClick(action.url, action.label)) },
            )
        }
    }
}

/** Whole amounts without decimals ("10"), others with one ("1,5"). */
private fun Double.formatAmount(): String =
    if (isWholeNumber()) "%.0f".format(this) else "%.1f".format(this)
