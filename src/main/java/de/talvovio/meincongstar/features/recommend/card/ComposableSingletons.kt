/*
 * Holds the card's header icons as lambdas that are created once. The card can then reuse the same
 * instances on every composition. arrowIcon draws a theme-tinted, padded right arrow, and
 * emptyIcon draws nothing.
 */
package de.talvovio.meincongstar.features.recommend.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import de.talvovio.penny.R
import obfuscated.FairTheme

internal object ComposableSingletons {
    /**
     * contentDescription is null here because RecommendationCardView passes the arrow's
     * description to the click label through ClickAction.
     */
    val arrowIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_fair_arrow_right),
            contentDescription = null,
            modifier = Modifier
                .testTag("recommendation card header image")
                .padding(FairTheme.dimensions.iconPadding),
            colorFilter = ColorFilter.tint(FairTheme.colors.icon)
        )
    }

    val emptyIcon: @Composable () -> Unit = {}
}
