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

import de.talvovio.meincongstar.core.ui.LocalBaseScreen
import de.talvovio.meincongstar.core.ui.components.SelectionBoxOption
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.html.Html

import de.talvovio.penny.R

import obfuscated.AppTheme
import obfuscated.SelectionBoxContent
import obfuscated.SelectionBoxStyles
import obfuscated.SelectionBoxTestTags
import obfuscated.SpacedVerticalArrangement
import obfuscated.UiState

@Composable
private fun Content(uiState: UiState, onEvent: (TopUpDirectDebitEvent) -> Unit) {
    FairThemeContainer {
        // Two fixed columns: the header and the button span the full row, and the amount boxes
        // fill two per row, so five amounts take three rows with one box in the last.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(all = AppTheme.spacing.contentPadding),
            horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.itemSpacing),
            verticalArrangement = SpacedVerticalArrangement(AppTheme.spacing.itemSpacing),
        ) {
            // The contract's toString() result is inserted into the string resource, and the
            // result is rendered as HTML.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Html(
                    html = stringResource(
                        R.string.top_up_direct_debit_legila_succeeded_description,
                        uiState.selectedContract.toString()
                    ),
                    modifier = Modifier.testTag("top up direct debit info"),
                    textStyle = AppTheme.typography.body.copy(color = AppTheme.colors.text)
                )
            }
            for (topUpAmount in uiState.amounts) {
                item {
                    SelectionBoxOption(
                        content = SelectionBoxContent(
                            text = stringResource(
                                R.string.top_up_amount,
                                topUpAmount.displayValue
                            ),
                            highlighted = uiState.selectedAmountIndex == uiState.amounts.indexOf(topUpAmount),
                            enabled = true
                        ),
                        testTags = SelectionBoxTestTags(
                            testTag = "top up direct debit amount ${topUpAmount.displayValue}"
                        ),
                        style = SelectionBoxStyles.grid,
                        onClick = remember(onEvent, topUpAmount) {
                            { onEvent(TopUpDirectDebitEvent.TopUpAmountClick(topUpAmount)) }
                        }
                    )
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) {
                PrimaryButton(
                    onClick = remember(onEvent) { { onEvent(TopUpDirectDebitEvent.OnContinueClick) } },
                    label = R.string.btn_continue,
                    testTag = "top up direct debit continue button"
                )
            }
        }
    }
}

@Composable
fun TopUpDirectDebitView() {
    val screen = LocalBaseScreen.current
    val viewModel by screen.viewModels<TopUpDirectDebitViewModel>()
    // Collection pauses while the lifecycle is below STARTED, so updates arrive only while the
    // screen is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Content(
        uiState = uiState,
        onEvent = viewModel::handleEvent
    )
}
