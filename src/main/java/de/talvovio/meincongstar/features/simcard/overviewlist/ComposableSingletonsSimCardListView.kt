/*
 * Holds one prebuilt composable lambda that renders a lazy list item: a rounded, bordered card
 * with a multi-SIM hint header above HTML-formatted explanation text. The lambda takes no
 * parameters, so a single instance held in an object can serve every use.
 */
package de.talvovio.meincongstar.features.simcard.overviewlist

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.cardBorderColor
import de.talvovio.meincongstar.core.ui.cardBorderWidth
import de.talvovio.meincongstar.core.ui.components.Hint
import de.talvovio.meincongstar.core.util.html.HtmlText
import de.talvovio.penny.R
import obfuscated.AppColors
import obfuscated.FairTheme
import obfuscated.HintTestTags

/**
 * The annotation silences all compiler warnings for this object.
 */
@Suppress("all")
internal object ComposableSingletonsSimCardListView {
    /**
     * Multi-SIM explanation card shown as a list item.
     */
    val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier
                .border(
                    cardBorderWidth,
                    cardBorderColor,
                    RoundedCornerShape(dimensionResource(R.dimen.default_card_radius))
                )
                .padding(dimensionResource(R.dimen.default_vertical_margin)),
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.default_vertical_half_margin)
            ),
        ) {
            // Uses the same title string as AddSimCardView, with separate test tags for the hint's
            // icon and title and the headline style.
            Hint(
                header = stringResource(id = R.string.sim_card_tile_multisim),
                testTags = HintTestTags("multisim overview hint icon", "multisim overview hint title"),
                headerStyle = FairTheme.typography.headline,
            )
            // Renders the explanation string as HTML. Its color comes from AppColors.current
            // rather than FairTheme.colors, and the column's spacedBy gap separates it from the
            // hint.
            HtmlText(
                text = stringResource(id = R.string.sim_card_tile_multisim_explanation),
                modifier = Modifier.testTag("multisim overview hint"),
                style = FairTheme.typography.body.copy(color = AppColors.current.text),
            )
        }
    }
}
