/*
 * Renders one postbox message. PostBoxDetailView collects the view model's UI state and hands it
 * to PostBoxDetailContent with a single callback that turns each PostBoxDetailAction into a view
 * model call. PostBoxDetailContent wraps the screen in ProgressLayout and, inside a vertically
 * scrolling column, shows a header, a divider, the HTML body and one card per attachment, but only
 * when message data is present. Scroll position runs in a loop: the stored position seeds the
 * scroll state, and each change is sent back as OnScroll, so the view model keeps it across
 * recomposition. The composables never call the view model directly; all input leaves them as
 * actions.
 */
package de.talvovio.meincongstar.features.postbox.detail

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.subtitleTextStyle
import de.talvovio.meincongstar.core.ui.titleTextStyle
import de.talvovio.meincongstar.core.ui.components.Card
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.SpacerRow
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.core.util.html.createTintedHtmlConfig
import de.talvovio.meincongstar.core.util.rememberColumnScrollState
import de.talvovio.penny.R
import obfuscated.MainTheme
import obfuscated.PostBoxDetailUiState
import obfuscated.PostBoxMessageDetail

@Composable
fun PostBoxDetailView(viewModel: PostBoxDetailViewModel) {
    // collectAsState without an initial value reads the flow's current value, and each new
    // emission recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    PostBoxDetailContent(uiState) { action ->
        when (action) {
            is PostBoxDetailAction.DownloadAttachment -> viewModel.downloadAttachment(action.attachment)
            is PostBoxDetailAction.OnLinkClick -> viewModel.urlLauncher.launch(action.context, action.link, null)
            is PostBoxDetailAction.OnScroll -> viewModel.scrollPosition.value = action.position
            // Cancelling the error state ends the screen through the Finish effect instead of
            // retrying.
            PostBoxDetailAction.OnErrorCancelClick -> viewModel.effect.value = PostBoxDetailViewModel.Effect.Finish
            PostBoxDetailAction.OnErrorOkClick -> viewModel.refreshData()
            // downloadJob may be null, and then the safe call makes dismissing a no-op.
            PostBoxDetailAction.OnDismiss -> viewModel.downloadJob?.cancel()
        }
    }
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun PostBoxDetailContent(uiState: PostBoxDetailUiState, onEvent: (PostBoxDetailAction) -> Unit) {
    MainTheme {
        // Both margins are resolved once per composition and reused for the column's padding and
        // the divider's padding.
        val defaultMargin = dimensionResource(id = R.dimen.default_vertical_margin)
        val defaultHorizontalMargin = dimensionResource(id = R.dimen.default_horizontal_margin)

        // ProgressLayout gets the same onEvent, so any action it raises goes through the mapping
        // in PostBoxDetailView.
        ProgressLayout(uiState.state, onEvent = onEvent) {
            // The scroll state starts at the saved position, and each change is reported as
            // OnScroll, which writes it back to viewModel.scrollPosition.
            val scrollState = rememberColumnScrollState(uiState.scrollPosition) {
                onEvent(PostBoxDetailAction.OnScroll(it.value))
            }

            Column(
                Modifier
                    .testTag("postbox message")
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .background(MainTheme.colors.background)
                    .padding(horizontal = defaultHorizontalMargin, vertical = defaultMargin)
            ) {
                // With null data the column stays empty, showing only its background and padding.
                uiState.data?.let { messageDetails ->
                    PostBoxDetailHeaderView(
                        messageDetails.subject,
                        messageDetails.date.orEmpty(),
                        messageDetails.attachments.isNotEmpty()
                    )
                    Divider(Modifier.padding(vertical = defaultMargin).testTag("divider"), color = MainTheme.colors.text)
                    // The Context is read here in composable scope because the onLinkClick lambda
                    // runs later, outside composition, where CompositionLocals cannot be read.
                    val currentContext = LocalContext.current
                    val htmlStyle = MainTheme.typography.body1.copy(color = MainTheme.colors.text)
                    Html(
                        text = messageDetails.body,
                        style = htmlStyle,
                        config = createTintedHtmlConfig().copy(textColor = MainTheme.colors.text),
                        modifier = Modifier.testTag("postbox message body"),
                        onLinkClick = { _, link ->
                            link?.let { onEvent(PostBoxDetailAction.OnLinkClick(currentContext, it)) }
                        }
                    )

                    Attachments(messageDetails.attachments, onEvent)
                }
            }
        }
    }
}

@Composable
fun Attachments(attachments: List<PostBoxMessageDetail.PostBoxAttachment>, onEvent: (PostBoxDetailAction) -> Unit) {
    val defaultVerticalMargin = dimensionResource(id = R.dimen.default_vertical_margin)
    val defaultHorizontalMargin = dimensionResource(id = R.dimen.default_horizontal_margin)
    // index feeds the test tags and a 1-based content description, so index 0 is announced as
    // "Anhang Nummer 1".
    attachments.forEachIndexed { index, attachment ->
        Card(
            modifier = Modifier.debounceClickable { onEvent(PostBoxDetailAction.DownloadAttachment(attachment)) }.testTag("attachment card $index"),
            backgroundColor = MainTheme.colors.background,
            borderWidth = 1.dp,
            borderColor = colorResource(id = R.color.color_attachment),
            elevation = 0
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 24dp icon centred in the 40dp box leaves 8dp of tinted background on each
                // side.
                Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(4.dp)).background(colorResource(R.color.secondary)).testTag("attachment icon box $index")) {
                    Image(
                        painter = painterResource(R.drawable.ic_attachment),
                        contentDescription = "Anhang Nummer ${index + 1}",
                        modifier = Modifier.size(24.dp).align(Alignment.Center).testTag("attachment icon $index"),
                        colorFilter = ColorFilter.tint(MainTheme.colors.background)
                    )
                }
                SpacerRow(defaultHorizontalMargin)
                Column(modifier = Modifier.align(Alignment.CenterVertically)) {
                    // Long file names wrap to at most two lines and are then cut off with an
                    // ellipsis.
                    Text(
                        text = attachment.fileName,
                        modifier = Modifier.testTag("attachment name $index"),
                        color = MainTheme.colors.text,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MainTheme.typography.body2
                    )
                    SpacerColumn(4.dp)
                    Text(
                        text = attachment.fileSize,
                        modifier = Modifier.testTag("attachment size $index"),
                        color = MainTheme.colors.text,
                        style = MainTheme.typography.subtitleTextStyle()
                    )
                }
            }
        }
        // A spacer follows each card, and one more follows the loop, so the last card is trailed
        // by two margins and an empty list still adds one.
        SpacerColumn(defaultVerticalMargin)
    }
    SpacerColumn(defaultVerticalMargin)
}

@Composable
fun PostBoxDetailHeaderView(title: String, subTitle: String, hasAttachments: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all width the icon does not take, so the icon stays at
        // the end and long titles wrap instead of pushing it away.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                title,
                modifier = Modifier.testTag("postbox message header"),
                color = MainTheme.colors.text,
                style = MainTheme.typography.titleTextStyle()
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                subTitle,
                modifier = Modifier.testTag("postbox message header subtitle"),
                color = MainTheme.colors.text,
                style = MainTheme.typography.subtitleTextStyle()
            )
        }
        // The header icon is tinted with color_attachment, the same colour as the attachment card
        // borders.
        if (hasAttachments) {
            Image(
                painter = painterResource(R.drawable.ic_attachment),
                contentDescription = "Anhang vorhanden",
                modifier = Modifier.testTag("postbox message header attachment icon"),
                colorFilter = ColorFilter.tint(colorResource(R.color.color_attachment))
            )
        }
    }
}
