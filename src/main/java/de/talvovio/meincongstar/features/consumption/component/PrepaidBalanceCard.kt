/*
 * Draws the prepaid balance card from its UI state. The card holds the title with an optional
 * icon, then either the loading error or the balance. The balance is split into a euro text and a
 * cent text, followed by the last update, a hint and the top-up button. A null consumption state
 * leaves only the title. Each text and the button carry a test tag, so tests can find every part.
 */
package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonSize
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardError
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardTitleWithIcon
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.PrepaidBalanceUiState

/**
 * The prepaid balance card: the credit in euros and cents (red when low), when it was checked, a
 * hint and the top-up button; or the error of its loading.
 */
@Composable
fun PrepaidBalanceCard(
    uiState: PrepaidBalanceUiState,
    modifier: Modifier = Modifier,
    onClick: (@Composable () -> Unit)?,
    onClickTopUp: () -> Unit,
) {
    // The card's test tag is chained onto the caller's modifier, so the caller's settings are
    // kept.
    BaseCard(modifier = modifier.testTag("prepaid balance card")) {
        Column {
            // A null onClick passes an empty composable, so the title shows no icon.
            cardTitleWithIcon(
                text = stringResource(R.string.prepaid_balance_title),
                textTestTag = "prepaid balance title",
                icon = onClick ?: {}
            )
            // Only Error and Success draw content under the title.
            when (val state = uiState.consumptionState) {
                is ConsumptionState.Error -> cardError(
                    title = state.errorTitle,
                    subTitle = state.errorDescription,
                    testTagTitle = "prepaid balance error title",
                    testTagSubTitle = "prepaid balance error description",
                    modifier = Modifier.padding(top = FairTheme.dimensions.spacingMedium)
                )
                is ConsumptionState.Success -> {
                    // One colour serves both the euro and the cent text, so both turn to the error
                    // colour together when the balance is low.
                    val color = if (state.lowBalance) FairTheme.colors.error else FairTheme.colors.priceText
                    // Bottom alignment lines up the smaller cent text with the bottom of the
                    // larger euro text.
                    Row(modifier = Modifier.padding(top = FairTheme.dimensions.spacingMedium), verticalAlignment = Alignment.Bottom) {
                        Text(state.recurringPrice, style = FairTheme.typography.integerMedium.copy(color = color), modifier = Modifier.testTag("prepaid balance euro"))
                        // The comma is added here, so the fraction comes without it; for example,
                        // "12" and "05" read "12,05 €".
                        Text(",${state.recurringPriceFraction} €", style = FairTheme.typography.fractionMedium.copy(color = color), modifier = Modifier.testTag("prepaid balance cent"))
                    }
                    // The time of the last check is shown only when the state has one.
                    state.lastUpdated?.let {
                        Text(it, style = FairTheme.typography.caption.copy(color = FairTheme.colors.textSecondary), modifier = Modifier.testTag("prepaid balance last update"))
                    }
                    // Likewise, the hint is skipped when null.
                    state.hint?.let {
                        Text(it, style = FairTheme.typography.caption.copy(color = FairTheme.colors.textSecondary), modifier = Modifier.testTag("prepaid balance hint"))
                    }
                    // The button appears only when the state allows it, and its click goes
                    // straight to onClickTopUp.
                    if (state.isTopUpButtonVisible) {
                        PrimaryButton(
                            text = stringResource(R.string.dashboard_topup_button),
                            testTag = "prepaid balance top up button",
                            modifier = Modifier.padding(top = FairTheme.dimensions.spacingMedium),
                            size = PrimaryButtonSize.MEDIUM,
                            onClick = onClickTopUp
                        )
                    }
                }
                // A null state draws nothing below the title.
                null -> {}
            }
        }
    }
}
