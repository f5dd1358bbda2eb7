/*
 * Renders the full-screen dialog body: HTML text in a padded column that scrolls vertically, with
 * underlined and tinted links. Taps on links that have a target become FullScreenEvent.OnLinkClick
 * and are passed to onEvent.
 */
package de.talvovio.meincongstar.core.ui.dialogs.fullscreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.core.util.html.createTintedHtmlConfig
import obfuscated.FairTheme
import obfuscated.FullScreenUiState

@Composable
fun FullScreenDialogView(
    uiState: FullScreenUiState,
    onEvent: (FullScreenEvent) -> Unit
) {
    // A link color of 0 means none was passed, so the palette's link color is used.
    val linkTextColor =
        if (uiState.highlightColor == 0) FairTheme.colors.link else Color(uiState.highlightColor)
    // Remembered, so the scroll position survives recomposition.
    val scrollState = rememberScrollState()

    MainTheme {
        // The test tags on the column and on the Html let UI tests find them.
        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .padding(
                    horizontal = FairTheme.spacing.horizontalScreenPadding,
                    vertical = FairTheme.spacing.verticalScreenPadding
                )
                .testTag("full screen dialog"),
        ) {
            // The Int is read as ARGB, so 0xFF0000FF gives opaque blue. Transparent black (0) can
            // never be requested, because 0 selects the palette color. Taps on links with a null
            // target are dropped.
            Html(
                modifier = Modifier
                    .testTag("full screen dialog content"),
                text = uiState.text,
                style = FairTheme.typography.body.copy(
                    color = FairTheme.colors.textSecondary
                ),
                config = createTintedHtmlConfig().copy(
                    textColor = FairTheme.colors.text,
                    linkColor = linkTextColor,
                    underlineLinks = true
                ),
                onLinkClick = { _, link ->
                    link?.let { onEvent(FullScreenEvent.OnLinkClick(it)) }
                },
            )
        }
    }
}
