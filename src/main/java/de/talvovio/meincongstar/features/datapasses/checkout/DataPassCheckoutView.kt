/*
 * Renders the data pass checkout page. A stateful entry composable gets DataPassCheckoutViewModel
 * from the current screen and collects its uiState. It passes that state, together with the view
 * model's handleEvent, to a stateless overload. The stateless overload draws the name, bullets,
 * price and order button from DataPassCheckoutUiState alone and reports input only through
 * onEvent. On every resume, a view event carrying the data pass title is tracked.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.BulletListItemView
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.penny.R
import obfuscated.DataPassCheckoutUiState
import obfuscated.FairTheme

/**
 * This stateful wrapper is the one DataPassCheckoutScreen composes, and it wires the view model to
 * the stateless overload below.
 */
@Composable
fun DataPassCheckoutView() {
    // The cast throws if the current screen is null or is not a BaseScreen, so this view only
    // works inside such a screen.
    val screen = LocalScreen.current as BaseScreen

    val viewModel by screen.viewModels<DataPassCheckoutViewModel>()

    // collectAsStateWithLifecycle collects uiState only while the lifecycle is at least STARTED,
    // and each new value recomposes the stateless view.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // This runs on each ON_RESUME event. It reads the title from dataPassState at that moment
    // rather than from uiState, so the tracked path is vertrag, datenpass, details and then that
    // title.
    LifecycleEvent(Lifecycle.Event.ON_RESUME, onEvent = {
        viewModel.tracking.trackViewEventWithParams(
            listOf(
                "vertrag", "datenpass", "details", viewModel.dataPassState.value.title
            )
        )
    })

    // The method reference forwards every CheckoutAction, including the order click, to
    // viewModel.handleEvent.
    DataPassCheckoutView(uiState, viewModel::handleEvent)
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun DataPassCheckoutView(
    uiState: DataPassCheckoutUiState,
    onEvent: (CheckoutAction) -> Unit
) {
    // ProgressLayout receives progressState and the same onEvent, and the checkout content is its
    // trailing lambda.
    ProgressLayout(uiState.progressState, onEvent = onEvent) {
        FairThemeContainer {
            // The outer column fills the screen and scrolls vertically, so a long bullet list
            // still leaves the order button reachable.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.medium),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = FairTheme.spacing.extraLarge),
                    verticalArrangement = Arrangement.spacedBy(FairTheme.dimensions.spacingSmall),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Description
                    Text(
                        modifier = Modifier
                            .testTag("datapass checkout description")
                            .padding(
                                bottom = FairTheme.dimensions.spacingMedium,
                                top = FairTheme.dimensions.spacingSmall,
                            ),
                        text = uiState.dataPassName,
                        style = FairTheme.typography.body.copy(color = FairTheme.colors.text)
                    )

                    // Bullets
                    uiState.bullets.forEachIndexed { index, bulletItem ->
                        BulletListItemView(
                            text = bulletItem,
                            index = index,
                        )
                    }

                    // The price state is assembled inline from the currency, price and
                    // priceFraction in uiState. originalPrice is null, so no earlier price is
                    // supplied.
                    FairPriceView(
                        modifier = Modifier.padding(top = FairTheme.dimensions.spacingMedium),
                        viewModel = FairPriceViewModel(
                            state = FairPriceViewUiState(
                                duration = stringResource(R.string.book_datapass_available_datapasses_price_duration),
                                currency = uiState.currency,
                                minPrice = uiState.price,
                                minPriceFraction = uiState.priceFraction,
                                originalPrice = null
                            )
                        )
                    )
                }

                // Order button
                PrimaryButton(
                    text = stringResource(R.string.btn_order_confirm),
                    testTag = "datapass checkout order button",
                    modifier = Modifier.padding(
                        horizontal = FairTheme.dimensions.spacingMedium,
                        vertical = FairTheme.dimensions.spacingLarge
                    )
                ) {
                    // The button only raises the action, and any ordering work is left to whatever
                    // receives onEvent.
                    onEvent(CheckoutAction.OnOrderButtonClick)
                }
            }
        }
    }
}
