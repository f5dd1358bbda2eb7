/*
 * Renders the screen for choosing one of the available data passes: a toolbar header, plus a
 * scrollable body that lists each pass as a selectable box and ends with a footer showing the
 * total price and a checkout button. The parameterless composables get
 * ChooseFromAvailableDataPassesViewModel from the current screen, collect its uiState with
 * lifecycle awareness, and pass it to stateless overloads. Those overloads only read state and
 * report user actions as ChooseFromAvailableDataPassesViewEvent values through onEvent. Selection
 * is sent by list position, so each index in Select must match the pass's position in
 * uiState.dataPasses.
 */
package de.talvovio.meincongstar.features.datapasses.overview

import android.annotation.SuppressLint
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.SelectionBoxOption
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.penny.R
import obfuscated.ButtonIconConfig
import obfuscated.ChooseFromAvailableDataPassesUiState
import obfuscated.FairTheme
import obfuscated.SelectionBoxOptionData
import obfuscated.SelectionBoxOptionTestTags

/**
 * Stateful entry point for the toolbar; it reads uiState from the view model and hands it to the
 * overload below, so the title follows state changes.
 */
@Composable
fun ChooseFromAvailableDataPassesHeader() {
    val screen = LocalScreen.current
    val viewModel: ChooseFromAvailableDataPassesViewModel by screen.viewModels()
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value
    ChooseFromAvailableDataPassesHeader(uiState)
}

/**
 * The title comes from a string resource id held in uiState, so it can change with state, while
 * the content description is always the same fixed resource.
 */
@Composable
fun ChooseFromAvailableDataPassesHeader(uiState: ChooseFromAvailableDataPassesUiState) {
    Toolbar(
        title = stringResource(uiState.toolbarTitle),
        titleContentDescription = stringResource(R.string.book_datapass_available_datapasses_toolbar_content_description)
    )
}

/**
 * Stateful entry point for the body; besides passing state down, it wires handleEvent as the
 * single receiver of all user events.
 */
@Composable
fun ChooseFromAvailableDataPassesView() {
    val screen = LocalScreen.current
    val viewModel: ChooseFromAvailableDataPassesViewModel by screen.viewModels()
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value
    // Registered for ON_RESUME rather than run once, so trackEmptyState is called again each time
    // the screen resumes, not only on first composition.
    LifecycleEvent(event = Lifecycle.Event.ON_RESUME) {
        viewModel.trackEmptyState()
    }
    ChooseFromAvailableDataPassesView(
        uiState = uiState,
        onEvent = viewModel::handleEvent
    )
}

@Suppress("DEPRECATION")
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ChooseFromAvailableDataPassesView(
    uiState: ChooseFromAvailableDataPassesUiState,
    onEvent: (ChooseFromAvailableDataPassesViewEvent) -> Unit
) {
    // ProgressLayout gets progressState and the same onEvent; the lambda below is its content.
    ProgressLayout(
        progressState = uiState.progressState,
        onEvent = onEvent,
    ) {
        // With an empty list this content emits nothing, so the explanation, the options and the
        // checkout footer are all left out.
        if (uiState.dataPasses.isNotEmpty()) {
            FairThemeContainer {
                // The whole column scrolls, footer included, and spacedBy puts a medium gap
                // between the padded options column and the footer.
                Column(
                    modifier = Modifier
                        .testTag("choose available datapasses")
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.medium),
                ) {
                    // Only the explanation and the options get horizontal padding; the footer
                    // below sits outside it and keeps the full width.
                    Column(
                        modifier = Modifier.padding(horizontal = FairTheme.spacing.medium)
                    ) {
                        Text(
                            modifier = Modifier.testTag("choose available datapasses headline"),
                            text = stringResource(R.string.book_datapass_available_datapasses_explanation),
                            style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary)
                        )

                        Spacer(modifier = Modifier.height(FairTheme.spacing.small))

                        // Each pass gets test tags built from its index, e.g. the third pass is
                        // tagged "choose available datapasses pass 2". A click sends Select(2),
                        // leaving the change of isSelected to the event handler.
                        uiState.dataPasses.forEachIndexed { index, dataPass ->
                            SelectionBoxOption(
                                data = SelectionBoxOptionData(
                                    title = dataPass.name,
                                    description = dataPass.description,
                                    isSelected = dataPass.isSelected,
                                ),
                                testTags = SelectionBoxOptionTestTags(
                                    box = "choose available datapasses pass $index",
                                    title = "choose available datapasses pass title $index",
                                    description = "choose available datapasses pass price $index"
                                ),
                                onClick = { onEvent(ChooseFromAvailableDataPassesViewEvent.Select(index)) }
                            )

                            // Added after every item including the last, so the spacedBy gap to
                            // the footer adds to this small spacer.
                            Spacer(modifier = Modifier.height(FairTheme.spacing.small))
                        }
                    }

                    // Price and fraction are taken from uiState as ready-made strings, and a click
                    // only forwards NavigateToCheckout.
                    NavigateToCheckoutFooter(
                       modifier = Modifier.padding(bottom = FairTheme.spacing.extraLarge),
                       title = stringResource(R.string.book_datapass_available_datapasses_price_title),
                       price = uiState.price,
                       priceFraction = uiState.priceFraction,
                       onClick = { onEvent(ChooseFromAvailableDataPassesViewEvent.NavigateToCheckout) }
                   )
                }
            }
        }
    }
}

/**
 * Stateless footer card; the caller's modifier is extended with fillMaxWidth, so the card always
 * spans the available width.
 */
@Composable
fun NavigateToCheckoutFooter(
    title: String,
    price: String,
    priceFraction: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
   // Only the bottom corners are rounded, using the small spacing value as radius; the top corners
   // stay square.
   BaseCard(
       modifier = modifier.fillMaxWidth(),
       shape = RoundedCornerShape(
           topStart = 0.dp,
           topEnd = 0.dp,
           bottomEnd = FairTheme.spacing.small,
           bottomStart = FairTheme.spacing.small
       ),
       color = FairTheme.colors.cardBackground,
       padding = PaddingValues(FairTheme.spacing.cardPadding)
   ) {
       Column {
           Text(
               modifier = Modifier.testTag("total price datapasses overview"),
               text = title,
               style = FairTheme.typography.subtitle.copy(color = FairTheme.colors.textPrimary)
           )

           // Only a change of price starts the fade. priceFraction is read from the enclosing
           // scope, so both the outgoing and the incoming content show its current value.
           Crossfade(
               targetState = price,
               label = "price cross fade"
           ) {
               // A new FairPriceViewModel is built from plain values on every composition of this
               // lambda, and the duration text is always the same fixed resource.
               FairPriceView(
                   modifier = Modifier.padding(top = FairTheme.spacing.medium),
                   viewModel = FairPriceViewModel(
                       state = FairPriceViewUiState(
                           minPrice = it,
                           minPriceFraction = priceFraction,
                           duration = stringResource(R.string.book_datapass_available_datapasses_price_duration)
                       )
                   )
               )
           }


           // The icon is placed at the end of the button, and the click goes straight to the
           // footer's onClick.
           PrimaryButton(
               modifier = Modifier.padding(top = FairTheme.spacing.large),
               text = stringResource(R.string.book_datapass_available_datapasses_button),
               testTag = "choose available datapasses navigate to checkout",
               onClick = onClick,
               iconConfig = ButtonIconConfig(
                   alignment = ButtonIconAlignment.END
               )
           )
       }
   }
}
