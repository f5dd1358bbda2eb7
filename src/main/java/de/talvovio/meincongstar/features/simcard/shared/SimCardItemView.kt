/*
 * Shows one SIM card as a bordered, full-width card with rows for the label, number, PIN and PUK.
 * The click handler is attached only when onClick is given. Missing values never leave a row
 * empty: the label falls back to a string resource, and the PIN and PUK fall back to "-". A
 * missing phone number drops its row entirely. Each row has a test tag so UI tests can find it.
 */
package de.talvovio.meincongstar.features.simcard.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.SimCard

/**
 * A SIM card as the list and the manage screen show it: its name, phone number, PIN and PUK.
 * Without [onClick] the card does not react to taps.
 */
@Composable
fun SimCardItemView(
    simCard: SimCard,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) = BaseCard(
    modifier = modifier
        .fillMaxWidth()
        .let { if (onClick != null) it.clickable(onClick = onClick) else it },
    borderWidth = FairTheme.dimensions.borderWidth,
    borderColor = FairTheme.colors.border,
) {
    // The small spacing goes only between the rows that are actually shown, so no gap is left
    // where the number row is missing.
    Column(verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.small)) {
        // A card without a label shows the unknown-type text instead of an empty title.
        Text(
            text = simCard.label ?: stringResource(R.string.sim_card_type_unknown),
            modifier = Modifier.testTag("sim card label"),
            style = FairTheme.typography.titleSmall,
            color = FairTheme.colors.text,
        )
        // The number row is left out entirely when there is no number, instead of showing a
        // placeholder.
        simCard.phoneNumber?.let {
            Text(it, Modifier.testTag("sim card number"), style = FairTheme.typography.body, color = FairTheme.colors.text)
        }
        // The PIN is a format argument of the resource string; without a PIN, "-" is put in its
        // place.
        Text(
            text = stringResource(R.string.sim_card_pin, simCard.pin ?: "-"),
            modifier = Modifier.testTag("sim card pin"),
            style = FairTheme.typography.body,
            color = FairTheme.colors.text,
        )
        // The PUK is handled the same way as the PIN, with "-" when it is missing.
        Text(
            text = stringResource(R.string.sim_card_puk, simCard.puk ?: "-"),
            modifier = Modifier.testTag("sim card puk"),
            style = FairTheme.typography.body,
            color = FairTheme.colors.text,
        )
    }
}
