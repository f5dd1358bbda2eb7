/*
 * Draws a bordered tile offering to book a multi-SIM, with a plus icon and title centered in the
 * upper area and a filled full-width button pinned below. One enabled flag controls both the
 * dimming of the icon and title and the button's enabled state. The only output is the onClick
 * callback.
 */
package de.talvovio.meincongstar.features.simcard.overviewlist

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonStyle
import de.talvovio.penny.R
import obfuscated.FairTheme

/**
 * The caller's modifier comes first in the chain, so its constraints apply before the tile's own
 * full width, border and padding.
 */
@Composable
fun AddSimCardView(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {

    // Padding follows the border, so the border sits at the outer edge and the content is inset by
    // spacing.m. SpaceBetween pushes the button to the bottom.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .border(
                FairTheme.dimensions.borderWidth,
                FairTheme.colors.border,
                RoundedCornerShape(dimensionResource(R.dimen.default_card_radius))
            )
            .zIndex(0f)
            .padding(FairTheme.spacing.m),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Weight 1f gives this inner column the height left over after the button, so the icon and
        // title are centered within that space.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When enabled, the icon uses the text color at full opacity, and at half opacity when
            // disabled. With contentDescription set to null, accessibility services skip the icon
            // and rely on the title.
            Icon(
                painter = painterResource(R.drawable.ic_fair_plus),
                modifier = Modifier
                    .size(24.dp)
                    .testTag("multisim booking plus icon"),
                contentDescription = null,
                tint = if (enabled) FairTheme.colors.text
                    .copy(alpha = 1f) else FairTheme.colors.text.copy(alpha = 0.5f),
            )
            Spacer(modifier = Modifier.height(FairTheme.spacing.m))
            Text(
                text = stringResource(id = R.string.sim_card_tile_multisim),
                modifier = Modifier.testTag("multisim booking title"),
                color = if (enabled) FairTheme.colors.text.copy(alpha = 1f) else FairTheme.colors.text.copy(
                    alpha = 0.5f
                ),
                textAlign = TextAlign.Center,
                style = FairTheme.typography.subtitle,
            )
        }
        // Passes the same enabled flag as isEnabled, which keeps the button's state in step with
        // the dimmed icon and title.
        PrimaryButton(
            text = stringResource(id = R.string.sim_card_book_multisim),
            testTag = "multisim booking button",
            modifier = Modifier.fillMaxWidth(),
            isEnabled = enabled,
            onClick = { onClick() },
            style = PrimaryButtonStyle.FILLED,
        )
    }
}
