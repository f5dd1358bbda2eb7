/*
 * Composable body for the multi-SIM detail screen: a full-size, vertically scrolling column that
 * renders the given HTML text followed by a fixed smartwatch warning with an icon. Both children
 * share one margin padding, and test tags on the column and its children let UI tests find them.
 */
package de.talvovio.meincongstar.features.simcard.book.overview.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.components.IconTextView
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.penny.R

@Composable
fun MultiSimDetailView(text: String) {
    // Resolved once so the HTML and the warning get the same inset; it applies on all four sides,
    // not only horizontally.
    val padding = dimensionResource(R.dimen.default_horizontal_margin)
    MainTheme {
        // fillMaxSize comes before verticalScroll, so the column fills the whole screen and
        // scrolls when the HTML and the warning together are taller than it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(MaterialTheme.colors.background)
                .testTag("multi sim more detail dialog"),
        ) {
            // ########################################
            // # description html
            // ########################################
            Html(
                text = text,
                modifier = Modifier
                    .padding(padding)
                    .testTag("multi sim more detail dialog description"),
                style = MaterialTheme.typography.body1.copy(color = MaterialTheme.colors.onBackground),
            )

            // ########################################
            // # WARNING: smartwatch not supported
            // ########################################
            IconTextView(
                text = stringResource(R.string.book_multisim_smartwatch_not_supported),
                modifier = Modifier.padding(padding),
                textTag = "multi sim more detail dialog warning",
            )
        }
    }
}
