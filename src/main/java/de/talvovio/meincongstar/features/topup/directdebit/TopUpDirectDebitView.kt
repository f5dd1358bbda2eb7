/*
 * Shows the direct-debit top-up screen: a full-width info text containing the phone number, a
 * two-column grid of selectable top-up amounts, and a full-width continue button.
 * TopUpDirectDebitView gets the view model through the current screen, collects its UI state, and
 * passes that state and the view model's handleEvent into Content. Content holds no state of its
 * own: each click is sent as an Action to the view model, and the highlighted amount changes only
 * when a new state arrives.
 */
package de.talvovio.meincongstar.features.topup.directdebit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.SelectionBoxOption
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.html.Html

import de.talvovio.penny.R

import obfuscated.FairTheme
import obfuscated.SelectionBoxOptionData
import obfuscated.SelectionBoxOptionTestTags

@Composable
private fun Content(uiState: TopUpDirectDebitUiState, onEvent: (Action) -> Unit) {
    FairThemeContainer {
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(all = FairTheme.spacing.contentPadding),
            horizontalArrangement = Arrangement.spacedBy(FairTheme.spacing.itemSpacing),
            verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.itemSpacing),
        ) {
            // Spanning maxLineSpan makes the info text take both columns, so the amounts start on
            // a fresh row.
            item(span = { GridItemSpan(maxLineSpan) }) {
                // The phone number is formatted into the string resource via toString before the
                // text is handed to Html.
                Html(
                    text = stringResource(
                        R.string.top_up_direct_debit_legila_succeeded_description,
                        uiState.msisdn.toString()
                    ),
                    modifier = Modifier.testTag("top up direct debit info"),
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.text)
                )
            }
            // Each amount fills one cell, so with two columns three amounts give a row of two and
            // a row of one.
            for (topUpAmount in uiState.amounts) {
                item {
                    // Selection is matched by position: a selectedAmountIndex of 1 highlights the
                    // second amount, and -1 highlights none.
                    SelectionBoxOption(
                        data = SelectionBoxOptionData(
                            title = stringResource(
                                R.string.top_up_amount,
                                topUpAmount.displayValue
                            ),
                            isSelected = uiState.selectedAmountIndex == uiState.amounts.indexOf(topUpAmount),
                        ),
                        testTags = SelectionBoxOptionTestTags(
                            "top up direct debit amount ${topUpAmount.displayValue}",
                            "top up direct debit amount title ${topUpAmount.displayValue}",
                            "top up direct debit amount text ${topUpAmount.displayValue}"
                        ),
                        onClick = remember(onEvent, topUpAmount) {
                            { onEvent(Action.TopUpAmountClick(topUpAmount)) }
                        }
                    )
                }
            }
            // The continue button also spans both columns, so it sits alone below the amount grid.
            item(span = { GridItemSpan(maxLineSpan) }) {
                PrimaryButton(
                    onClick = remember(onEvent) { { onEvent(Action.OnContinueClick) } },
                    textId = R.string.btn_continue,
                    testTag = "top up direct debit continue button"
                )
            }
        }
    }
}

@Composable
fun TopUpDirectDebitView() {
    val screen = LocalScreen.current
    // The view model is taken from the screen supplied by LocalScreen, not created in this
    // composable.
    val viewModel by screen.viewModels<TopUpDirectDebitViewModel>()
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED and
    // resumes with the latest state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Content(
        uiState = uiState,
        onEvent = viewModel::handleEvent
    )
}
