/*
 * Shows the recommendation card. RecommendationCardView gets the screen-scoped view model and
 * collects its uiState in a lifecycle-aware way. In the Hidden state it draws nothing; in any
 * other state it wraps RecommendationCard in a skeleton. RecommendationCard has no state of its
 * own. Its optional ClickAction supplies the header icon, the accessibility click label and the
 * click handler.
 */
package de.talvovio.meincongstar.features.recommend.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.SpacerRow
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardTitleWithIcon
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import de.talvovio.penny.R
import obfuscated.ClickAction
import obfuscated.DisplayOptions
import obfuscated.FairTheme

@Composable
fun RecommendationCardView(displayOptions: DisplayOptions) {
    val screen = LocalScreen.current
    val vm by screen.viewModels<RecommendationCardViewModel>()
    // An onClick from displayOptions replaces the default, which shows the arrow icon and sends
    // clicks to vm.handleEvent.
    val clickAction = displayOptions.onClick ?: ClickAction(
        ComposableSingletons.arrowIcon,
        R.string.recommend_card_arrow_description,
        vm::handleEvent
    )

    // SkeletonLayout gets Loading as its first flag and Visible as its second: Loading gives
    // (true, false) and Visible gives (false, true). Any other non-Hidden state gives (false,
    // false).
    when (val state = vm.uiState.collectAsStateWithLifecycle().value) {
        is CardState.Hidden -> {}

        else -> SkeletonLayout(
            state is CardState.Loading,
            state is CardState.Visible,
            displayOptions.modifier
        ) {
            // displayOptions.modifier is applied both to the skeleton and to the card inside it.
            RecommendationCard(displayOptions.modifier, clickAction)
        }
    }
}

@Composable
fun RecommendationCard(
    modifier: Modifier = Modifier,
    onClick: ClickAction? = null
) {
    // clip comes before debounceClickable, so the click indication is drawn inside the rounded
    // corners. When onClick is null, null is passed on for both the label and the handler.
    BaseCard(
        modifier = modifier
            .clip(RoundedCornerShape(FairTheme.shapes.card))
            .debounceClickable(
                onClickLabel = onClick?.contentDescriptionRes?.let { stringResource(it) },
                onClick = onClick?.onClick,
            )
            .testTag("recommendation card main layout")
    )
    {
        Column(horizontalAlignment = Alignment.Start) {
            cardTitleWithIcon(
                stringResource(R.string.recommend_card_title),
                textTestTag = "recommendation card title",
                icon = onClick?.icon ?: ComposableSingletons.emptyIcon
            )
            SpacerColumn(height = FairTheme.dimensions.spacing)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.ic_percent_heart),
                    contentDescription =
                        stringResource(R.string.recommend_card_heart_description),
                    modifier = Modifier
                        .testTag("recommendation card heart image")
                )

                SpacerRow(width = FairTheme.dimensions.spacing)

                // weight(1f) gives the text the row width left after the image and spacer, so long
                // text wraps instead of pushing them aside.
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .testTag("recommendation card description"),
                    text = stringResource(R.string.recommend_card_description),
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.text)
                )
            }
        }
    }
}
