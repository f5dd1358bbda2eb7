package de.talvovio.meincongstar.features.recommend.detail

import android.text.SpannedString
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import de.talvovio.meincongstar.core.ui.bodyLargeBold
import de.talvovio.meincongstar.core.ui.bodySmall
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.util.html.HtmlBuilder
import de.talvovio.meincongstar.core.util.html.HtmlRenderer
import de.talvovio.meincongstar.core.util.html.HtmlText
import de.talvovio.meincongstar.core.util.html.LinkClickHandler
import de.talvovio.meincongstar.core.util.html.createLinkClickHandler
import de.talvovio.meincongstar.core.util.html.currentHtmlStyle
import de.talvovio.penny.R
import obfuscated.RecommendationUiState
import obfuscated.bulletSpacing
import obfuscated.cardPadding
import obfuscated.horizontalPadding
import obfuscated.sectionSpacing

/**
 * Card body: headline, HTML bullet rows, a tappable legal line, the bottom info, and a share
 * button that appears only when a code exists.
 */
@Composable
fun CreateAndShareCodeCardContent(
    uiState: RecommendationUiState,
    onEvent: (RecommendationDetailAction) -> Unit
) {
    Column(
        modifier = Modifier
            .padding(cardPadding())
    ) {
        Text(
            modifier = Modifier
                .padding(bottom = dimensionResource(R.dimen.default_half_margin))
                .testTag("code card title"),
            text = stringResource(R.string.recommend_share_box_headline),
            style = MaterialTheme.typography.bodyLargeBold
        )

        // One row per bullet; the index keeps the test tags unique, and an empty list yields no
        // rows.
        uiState.bulletPoints.forEachIndexed { index, text ->
            Row(
                modifier = Modifier
                    .padding(vertical = bulletSpacing()),
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_promotion_list),
                    contentDescription = "Punkt",
                    modifier = Modifier
                        .size(24.dp, 18.dp)
                        .testTag("code card bullet icon $index")
                )
                // Built from the current context for every row on each recomposition.
                val onLinkClicked = createLinkClickHandler(LocalContext.current)
                HtmlText(
                    htmlData = text,
                    modifier = Modifier
                        .padding(start = horizontalPadding())
                        .testTag("code card bullet $index"),
                    primaryTextStyle = MaterialTheme.typography.j.copy(color = MaterialTheme.colors.c()),
                    onLinkClicked = onLinkClicked,
                )
            }
        }
        val htmlStyle = currentHtmlStyle()
        val resources = LocalContext.current.resources
        // getText keeps the string's styling spans, and toHtml turns them back into markup so the
        // renderer still sees them.
        val legalHtml = HtmlCompat.toHtml(SpannedString(resources.getText(R.string.recommendation_show_legal)), 0)
        val htmlBuilder = HtmlBuilder(htmlStyle, resources)
        // This scope is cancelled when the composable leaves the composition.
        val coroutineScope = rememberCoroutineScope()
        HtmlRenderer.render(resources, legalHtml, 52, LinkClickHandler(resources, coroutineScope), htmlBuilder)
        // The rendered text must hold at least two characters, because the next step drops two
        // from its end.
        val renderedLegalText = htmlBuilder.toAnnotatedString()
        // The last two characters of the rendered text are not shown
        val legalText = renderedLegalText.subSequence(0, renderedLegalText.text.length - 2)
        Text(
            modifier = Modifier
                .padding(
                    top = cardPadding(),
                    bottom = sectionSpacing()
                )
                .fillMaxWidth()
                .testTag("code card legal text")
                .clickable {
                    // A tap anywhere on the legal line sends this one action, whichever part of
                    // the text is hit.
                    onEvent(RecommendationDetailAction.ShowLegalText)
                },
            text = legalText,
            style = MaterialTheme.typography.bodySmall
        )
        // Takes the leftover height so the info and button sit at the bottom; with no spare height
        // it adds nothing.
        Spacer(modifier = Modifier.weight(1f))
        RecommendationBottomInfo(
            explanationText = uiState.explanationText,
            onEvent = onEvent,
        )
        // Only a non-null code is needed to show the button; the code itself is not sent with the
        // event.
        uiState.recommendationCode?.let {
            PrimaryButton(
                text = R.string.recommend_share_code_button,
                testTag = "code card share code button",
                modifier = Modifier
                    .padding(top = sectionSpacing())
                    .fillMaxWidth(),
                clickAction = {
                    onEvent(RecommendationDetailAction.ShareRecommendationCode)
                },
            )
        }
    }
}
