/*
 * Compose UI of the postbox list. PostBoxListView collects the view model's UI state, wraps the
 * list in a ProgressLayout driven by that state, and sends scroll and click actions back through
 * onAction. PostBoxListItem draws one message row, and PostBoxListHeaderView a themed header text.
 */
package de.talvovio.meincongstar.features.postbox.list

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.subtitleTextStyle
import de.talvovio.meincongstar.core.ui.titleTextStyle
import de.talvovio.meincongstar.core.util.rememberLazyListScrollPosition
import de.talvovio.penny.R
import obfuscated.MainTheme
import obfuscated.PostBoxMessage
import obfuscated.ScrollPosition

/** The postbox list: a header, then one row per message (subject and date) that opens it. */
@Composable
fun PostBoxListView(viewModel: PostBoxListViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    MainTheme {
        // The list content sits inside ProgressLayout, which receives uiState.state and sends its
        // own events to the same onAction handler.
        ProgressLayout(uiState.state, onEvent = viewModel::onAction) {
            // The scroll position kept in the UI state is handed in. Each reported first visible
            // item index and offset goes back to the view model as OnScroll, so the state can hold
            // the latest position.
            val listState = rememberLazyListScrollPosition(uiState.scrollPosition) {
                viewModel.onAction(PostBoxListAction.OnScroll(ScrollPosition(it.firstVisibleItemIndex, it.firstVisibleItemScrollOffset)))
            }
            LazyColumn(Modifier.fillMaxSize().testTag("postbox list"), state = listState) {
                item(content = PostBoxDividerItem)
                // The index is used only in the row's test tag; a click reports the message id,
                // not the index.
                itemsIndexed(uiState.messages) { index, message ->
                    PostBoxListItem(message, index) { viewModel.onAction(PostBoxListAction.OnItemClicked(message.id)) }
                }
            }
        }
    }
}

@Composable
fun PostBoxListHeaderView() {
    Text(
        stringResource(R.string.postbox_list_header),
        modifier = Modifier.padding(dimensionResource(R.dimen.default_horizontal_margin)).testTag("postbox list header"),
        color = MainTheme.colors.text,
        style = MainTheme.typography.titleTextStyle()
    )
}

@Composable
private fun PostBoxListItem(message: PostBoxMessage, index: Int, onClick: () -> Unit) {
    val margin = dimensionResource(R.dimen.default_horizontal_margin)
    // debounceClickable comes before padding, so the whole row, margin included, reacts to taps.
    Column(Modifier.fillMaxWidth().debounceClickable(onClick = onClick).padding(margin).testTag("postbox message $index")) {
        // A null subject shows as an empty line.
        Text(message.subject.orEmpty(), color = MainTheme.colors.text, style = MainTheme.typography.body1)
        Text(message.date, color = MainTheme.colors.text, style = MainTheme.typography.subtitleTextStyle())
    }
    // The divider follows each row, the last one included.
    Divider(color = MainTheme.colors.divider)
}
