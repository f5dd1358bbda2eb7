/*
 * Draws the product change cart from a ShoppingCartUiState and sends every user action to the view
 * model as a ShoppingCartAction. The stateful entry point takes the view model from the current
 * screen and passes its state and handleEvent to the stateless view, which tests can also call
 * directly. The two acceptance switches and the error flag are kept only in this composable, not
 * in the view model. An order action is therefore sent only after the composable has checked both
 * switches itself. Scrolling is reported back as the position changes.
 */
package de.talvovio.meincongstar.features.productchange.shoppingcart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.AcceptanceView
import de.talvovio.meincongstar.core.ui.components.BulletListItemView
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.features.productchange.data.TotalPrice
import de.talvovio.meincongstar.shared.util.PriceFormatter
import de.talvovio.penny.R
import kotlinx.collections.immutable.persistentListOf
import obfuscated.AcceptanceSection
import obfuscated.FairTheme

/**
 * The toolbar of the cart screen, with the cart title as its only content.
 */
@Composable
fun ShoppingCartHeaderView() {
    Toolbar(titleResId = R.string.change_tariff_shopping_cart_title)
}

/**
 * Binds the cart to the ProductChangeShoppingCartViewModel of the current screen.
 */
@Composable
fun ProductChangeShoppingCartView() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<ProductChangeShoppingCartViewModel>()
    // collectAsState recomposes the cart whenever the view model publishes a new state.
    val uiState by viewModel.uiState.collectAsState()

    ProductChangeShoppingCartView(uiState = uiState, onEvent = viewModel::handleEvent)
}

/**
 * The cart: the tariff, the chosen options and SIM cards with their prices, the totals, the legal
 * hints and the two confirmations the order needs. The switches live here; the order is only sent
 * once both are on.
 */
@Composable
internal fun ProductChangeShoppingCartView(
    uiState: ShoppingCartUiState,
    onEvent: (ShoppingCartAction) -> Unit
) {
    // rememberSaveable keeps the switch states across recreation of the screen, because the view
    // model never holds them.
    var termsAccepted by rememberSaveable { mutableStateOf(false) }
    var withdrawalAccepted by rememberSaveable { mutableStateOf(false) }
    // Stays false until the first tap on the order button, so no error shows before the user has
    // tried to order.
    var showErrors by rememberSaveable { mutableStateOf(false) }
    // The scroll position starts at uiState.step. Later changes of step do not move it, because
    // the scroll state is remembered after the first composition.
    val scrollState = rememberScrollState(uiState.step)
    // Keyed on the position, so each change relaunches the effect and reports where the user is.
    // For example, scrolling to 240 sends OnScroll(240). The starting position is also sent once
    // on the first composition.
    LaunchedEffect(scrollState.value) { onEvent(ShoppingCartAction.OnScroll(scrollState.value)) }

    FairThemeContainer {
        // The same onEvent is handed to ProgressLayout, so whatever it sends reaches the view
        // model along the same path as the cart's own actions.
        ProgressLayout(progressState = uiState.dialogState, onEvent = onEvent) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(FairTheme.colors.background)
                    .verticalScroll(scrollState)
                    .padding(FairTheme.spacing.contentPadding)
            ) {
                Text(
                    text = stringResource(R.string.change_tariff_shopping_cart_title_is_not_flex),
                    style = FairTheme.typography.title.copy(color = FairTheme.colors.textPrimary)
                )
                SpacerColumn(FairTheme.spacing.small)
                Text(
                    text = uiState.legalTariffPromotions.description,
                    modifier = Modifier.testTag("shopping cart product name"),
                    style = FairTheme.typography.headline.copy(color = FairTheme.colors.textPrimary)
                )
                // The index is passed on with each bullet, so each bullet of the tariff gets its
                // own position.
                uiState.legalTariffPromotions.legalPromotions.forEachIndexed { index, usp ->
                    BulletListItemView(text = usp, index = index)
                }
                SpacerColumn(FairTheme.spacing.medium)
                // Without a featured price, both the price card and its spacer are left out.
                uiState.legalTariffPromotions.featuredPrice?.let {
                    // The tariff's card gets index 0 and the options get index + 1, so the indices
                    // never repeat. For example, the tariff is 0, the first option 1 and the
                    // second option 2.
                    PriceCard(stringResource(R.string.change_tariff_shopping_cart_product_price_title), it, 0)
                    SpacerColumn(FairTheme.spacing.medium)
                }
                // The options heading only appears when at least one option is chosen.
                if (uiState.data.isNotEmpty()) {
                    Text(
                        text = stringResource(R.string.change_tariff_shopping_cart_option_headline),
                        style = FairTheme.typography.title.copy(color = FairTheme.colors.textPrimary)
                    )
                    SpacerColumn(FairTheme.spacing.small)
                }
                uiState.data.forEachIndexed { index, option ->
                    Text(
                        text = option.description,
                        modifier = Modifier.testTag("shopping cart option name $index"),
                        style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary)
                    )
                    option.legalPromotions.forEachIndexed { uspIndex, usp ->
                        BulletListItemView(text = usp, index = uspIndex)
                    }
                    // An option's price card is labelled with the name of the option that was
                    // picked.
                    option.featuredPrice?.let { PriceCard(option.selectableOptionName, it, index + 1) }
                    SpacerColumn(FairTheme.spacing.medium)
                }
                TotalPriceCard(uiState.totalPrice)
                SpacerColumn(FairTheme.spacing.medium)
                // The start date text is rendered as HTML, not as plain text.
                Html(
                    text = uiState.legalStartDateText,
                    modifier = Modifier.testTag("shopping cart legal hint"),
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary)
                )
                // The spacer sits inside the let, so no gap is left when there is no termination
                // hint.
                uiState.terminationRequestedHint?.let {
                    SpacerColumn(FairTheme.spacing.small)
                    Html(
                        text = it,
                        modifier = Modifier.testTag("shopping cart termination hint"),
                        style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary)
                    )
                }
                SpacerColumn(FairTheme.spacing.medium)
                SecondaryButton(
                    text = stringResource(R.string.product_change_shopping_cart_pre_contractual_info),
                    testTag = "shopping cart pre-contractual information",
                    onClick = { onEvent(ShoppingCartAction.OnLinkClick) }
                )
                SpacerColumn(FairTheme.spacing.medium)
                // One error text serves both switches; each section shows it only on its own.
                val error = stringResource(R.string.change_tariff_shopping_cart_accept_terms)
                AcceptanceView(
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.acceptanceText),
                    errorStyle = FairTheme.typography.bodySmall.copy(color = FairTheme.colors.error),
                    sections = persistentListOf(
                        AcceptanceSection(
                            "terms and privacy",
                            stringResource(R.string.book_multisim_checkout_accept_agb),
                            termsAccepted,
                            error.takeIf { showErrors && !termsAccepted },
                            { termsAccepted = it },
                            { index ->
                                if (index == 0) onEvent(ShoppingCartAction.OnTermsAndPolicyClick)
                                else onEvent(ShoppingCartAction.OnPrivacyClick)
                            }
                        ),
                        AcceptanceSection(
                            "withdrawal",
                            stringResource(R.string.book_multisim_checkout_revocation_right_info),
                            withdrawalAccepted,
                            error.takeIf { showErrors && !withdrawalAccepted },
                            { withdrawalAccepted = it },
                            { onEvent(ShoppingCartAction.OnOpenWithdrawalClick) }
                        )
                    )
                )
                SpacerColumn(FairTheme.spacing.medium)
                // showErrors is set before the check, so every switch still off shows its error.
                // For example, with terms on and withdrawal off, only the withdrawal error appears
                // and no order is sent.
                PrimaryButton(
                    textId = R.string.change_tariff_shopping_cart_submit,
                    testTag = "shopping cart order button",
                    onClick = {
                        showErrors = true
                        if (termsAccepted && withdrawalAccepted) onEvent(ShoppingCartAction.OnOrderButtonClick)
                    }
                )
            }
        }
    }
}

/** The monthly total and, when something is charged once, the one-time total below it. */
@Composable
private fun TotalPriceCard(totalPrice: TotalPrice) {
    BaseCard(modifier = Modifier.fillMaxWidth()) {
        Column {
            Text(
                text = stringResource(R.string.change_tariff_total_price_title),
                style = FairTheme.typography.title.copy(fontWeight = FontWeight.Bold)
            )
            // The total is built from its integer and cent parts, joined with a comma and followed
            // by the euro sign and the label. For example, "19" and "99" give "19,99 €" and then
            // the label.
            Text(
                text = "${totalPrice.integerPriceText},${totalPrice.centsPriceText} € ${totalPrice.selectedLabel}",
                modifier = Modifier.testTag("shopping cart total price"),
                style = FairTheme.typography.headline.copy(color = FairTheme.colors.priceText)
            )
            // Without a secondary price, the whole one-time section is left out.
            totalPrice.secondaryPrice?.let {
                SpacerColumn(FairTheme.spacing.small)
                Text(
                    text = stringResource(R.string.product_change_shopping_cart_total_price_one_time),
                    style = FairTheme.typography.title.copy(fontWeight = FontWeight.Bold)
                )
                Text(
                    text = "${PriceFormatter.formatPrice(it.initialPrice)} ${it.durationLabel}",
                    modifier = Modifier.testTag("shopping cart secondary total price"),
                    style = FairTheme.typography.headline.copy(color = FairTheme.colors.priceText)
                )
            }
        }
    }
}
