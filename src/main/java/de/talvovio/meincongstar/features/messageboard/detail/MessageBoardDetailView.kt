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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import java.util.Locale
import obfuscated.BrandConfig
import obfuscated.MessageBoardUiState
import obfuscated.ThemeDefaults

@Composable
fun MessageBoardDetailView(viewModel: MessageBoardDetailViewModel) {
    // Each new state emitted by the view model triggers a recomposition.
    val uiState by viewModel.uiState.collectAsState()

    // The stateless overload takes plain state and a callback, so it can run without a view model.
    MessageBoardDetailView(
        uiState = uiState,
        onEvent = viewModel::handleEvent
    )
}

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
            ProgressLayout(
                state = uiState.progressUiState,
                onEvent = onEvent,
                errorContent = { },
            ) {
                MessageBoardDetailViewContent(
                    uiState = uiState,
                    onEvent = onEvent,
                )
            }
        }
    }
}

@Composable
fun MessageBoardDetailViewContent(
    uiState: MessageBoardUiState,
    onEvent: (MessageBoardDetailEvent) -> Unit,
) {
    // Keeps the scroll position across recompositions.
    val scrollState = rememberScrollState()

    Column(
        Modifier
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
    ) {
        // A null detail state exits the whole function here, because Column's content lambda is
        // inline, so the scroll column stays empty.
        val detailUiState = uiState.detailUiState ?: return
        Column(
            modifier = Modifier
                .padding(
                    vertical = ThemeDefaults.spacing.contentPaddingVertical,
                    horizontal = ThemeDefaults.spacing.contentPaddingHorizontal,
                )
                .fillMaxWidth()
                // Accessibility services read the message as one node
                .semantics(mergeDescendants = true) {

                },
        ) {
            // Locale.ROOT keeps the result the same on every device locale. For example, "info"
            // becomes "INFO" and not the Turkish dotted "İNFO".
            val title = detailUiState.title.uppercase(Locale.ROOT)
            val titleStyle = ThemeDefaults.typography.title
            val brand = BrandConfig.brand
            throw IllegalArgumentException("Messageboard is not implemented for rewe")
        }
    }
}
