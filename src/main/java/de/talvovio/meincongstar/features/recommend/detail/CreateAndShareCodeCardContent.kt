/*
 * Draws the card for creating and sharing a recommendation code. From top to bottom it shows a
 * bold headline, one bullet row for each paragraph in the state rendered as HTML with clickable
 * links, a tappable legal notice, the code button and, once a code exists, a share button. Every
 * user action leaves through onEvent as a RecommendationDetailAction. The only thing the
 * composable remembers itself is a coroutine scope. The legal notice is built by turning a string
 * resource into HTML and parsing it back, so the resource's styling arrives as spans that
 * AnnotatedStringBuilder turns into a styled string.
 */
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
import de.talvovio.meincongstar.core.util.html.AnnotatedStringBuilder
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.core.util.html.HtmlSpanFactory
import de.talvovio.meincongstar.core.util.html.createTintedHtmlConfig
import de.talvovio.meincongstar.core.util.html.defaultLinkClickHandler
import de.talvovio.penny.R
import obfuscated.RecommendationState
import obfuscated.bulletSpacing
import obfuscated.cardPadding
import obfuscated.horizontalPadding
import obfuscated.sectionSpacing

/**
 * Reads only paragraphs and friendZoneCode from the state; each paragraph is handed to Html as
 * markup, and an empty list just leaves out the bullet rows.
 */
@Composable
fun CreateAndShareCodeCardContent(
    uiState: RecommendationState,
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

        // The index numbers the test tags of both the icon and the text in a row, so the first
        // paragraph gets "code card bullet icon 0" and "code card bullet 0".
        uiState.paragraphs.forEachIndexed { index, text ->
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
                // The link handler is made in each row from the current context and handed to
                // Html, which uses it for any link inside that paragraph.
                val onLinkClicked = defaultLinkClickHandler(LocalContext.current)
                Html(
                    text = text,
                    modifier = Modifier
                        .padding(start = horizontalPadding())
                        .testTag("code card bullet $index"),
                    style = MaterialTheme.typography.body2.copy(color = MaterialTheme.colors.onBackground),
                    onLinkClick = onLinkClicked,
                )
            }
        }
        val htmlStyle = createTintedHtmlConfig()
        val resources = LocalContext.current.resources
        // The resource is read with getText so its styling markup is kept, then serialised to an
        // HTML string for the parse below.
        val legalHtml = HtmlCompat.toHtml(SpannedString(resources.getText(R.string.recommendation_show_legal)), 0)
        val htmlBuilder = AnnotatedStringBuilder(htmlStyle, resources)
        // rememberCoroutineScope keeps one scope across recompositions and cancels it when this
        // composable leaves the composition.
        val coroutineScope = rememberCoroutineScope()
        // The parsed Spanned is appended with a span factory that gets the resources and the
        // remembered scope, and the builder then creates the styled text from it.
        htmlBuilder.append(HtmlCompat.fromHtml(legalHtml, 52), HtmlSpanFactory(resources, coroutineScope))
        // The builder leaves out the blank lines the parser ends the paragraph with.
        val legalText = htmlBuilder.build()
        // The whole legal text is one click target sending ShowLegalText, and fillMaxWidth
        // stretches that target across the card.
        Text(
            modifier = Modifier
                .padding(
                    top = cardPadding(),
                    bottom = sectionSpacing()
                )
                .fillMaxWidth()
                .testTag("code card legal text")
                .clickable {
                    onEvent(RecommendationDetailAction.ShowLegalText)
                },
            text = legalText,
            style = MaterialTheme.typography.bodySmall
        )
        // Inside the Column, weight(1f) takes up any leftover height, so the buttons below sit at
        // the bottom of a card that is taller than its content.
        Spacer(modifier = Modifier.weight(1f))
        // The code button at the bottom: it creates the code, then shows it and copies it.
        RecommendationCodeButton(onEvent = onEvent, code = uiState.friendZoneCode)
        // With a null friendZoneCode only the code button is shown; the share button appears once
        // a code is present.
        uiState.friendZoneCode?.let {
            PrimaryButton(
                textId = R.string.recommend_share_code_button,
                testTag = "code card share code button",
                modifier = Modifier
                    .padding(top = sectionSpacing())
                    .fillMaxWidth(),
                onClick = {
                    onEvent(RecommendationDetailAction.ShareRecommendationCode)
                },
            )
        }
    }
}
