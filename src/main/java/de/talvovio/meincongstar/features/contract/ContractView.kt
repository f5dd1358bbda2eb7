/*
 * Draws the contract screen: a stateful entry point collects the view model's uiState, which must
 * be a StateFlow since collectAsState is called without an initial value, and hands it with the
 * view model's onEvent to a stateless overload. That overload themes the content, lets
 * ProgressLayout handle uiState.dialogState, and stacks a product card and two list-card sections
 * in a scrollable column. Each list entry takes its enabled state from one uiState flag and sends
 * one ContractAction when clicked. Entries that open an external app also carry the Context, read
 * once per section during composition.
 */
package de.talvovio.meincongstar.features.contract

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.CurrentProductCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.ListCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.contractselection.ContractSelectionHeader
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import kotlinx.collections.immutable.toImmutableList
import obfuscated.ContractUiState
import obfuscated.FairTheme
import obfuscated.ListCardItem
import obfuscated.ListCardTitle

/**
 * Header composable with the theme background and top header spacing; this file does not call it.
 */
@Composable
fun ContractHeader() {
    // background comes before padding in the modifier chain, so the coloured rectangle also fills
    // the top header spacing instead of starting below it.
    Box(
        modifier = Modifier
            .background(color = FairTheme.colors.background, shape = RectangleShape)
            .padding(top = FairTheme.spacing.headerSpacing)
    ) {
        // The selection header is inset by the horizontal screen padding on both sides, matching
        // the scrolling content below.
        ContractSelectionHeader(
            modifier = Modifier.padding(
                start = FairTheme.spacing.horizontalScreenPadding,
                end = FairTheme.spacing.horizontalScreenPadding,
            )
        )
    }
}

/**
 * Recomposes whenever uiState emits and passes viewModel::onEvent through, so every ContractAction
 * from the screen reaches the view model.
 */
@Composable
fun ContractView(viewModel: ContractViewModel) {
    // collectAsState is called during composition and its value is read at once, so the stateless
    // overload always gets the current snapshot.
    ContractView(
        uiState = viewModel.uiState.collectAsState().value,
        onEvent = viewModel::onEvent,
    )
}

/**
 * Takes the state and the event callback directly, so the screen can be driven without a view
 * model.
 */
@Composable
fun ContractView(
    uiState: ContractUiState,
    onEvent: (ContractAction) -> Unit,
) {
    FairThemeContainer {
        // ProgressLayout gets dialogState and the same onEvent callback, and the column below is
        // passed in as its content.
        ProgressLayout(
            progressState = uiState.dialogState,
            onEvent = onEvent,
        ) {
            // verticalScroll comes before padding, so the padding belongs to the scrolled content
            // and moves with it. spacedBy puts sectionSpacing only between the three children; the
            // bottom padding adds the same gap after the last one.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = FairTheme.spacing.horizontalScreenPadding,
                        top = FairTheme.spacing.verticalScreenPadding,
                        end = FairTheme.spacing.horizontalScreenPadding,
                        bottom = FairTheme.spacing.sectionSpacing,
                    ),
                verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.sectionSpacing),
            ) {
                // Shows uiState.image; tapping the card sends ClickMyContract with no extra data.
                CurrentProductCard(
                    state = uiState.image,
                    onClick = { onEvent(ContractAction.ClickMyContract) },
                )
                // Product adjustments are placed above the informational section, and both get the
                // full uiState and the same callback.
                ProductAdjustmentSection(uiState, onEvent)
                InformationalSection(uiState, onEvent)
            }
        }
    }
}

/**
 * Six entries, each gated by its own uiState flag, except PIN/PUK, which reuses simCardsEnabled.
 * Only the installment plans entry is external: it has the external-link icon, sets
 * useExternalAppAction and passes the Context.
 */
@Composable
fun InformationalSection(
    uiState: ContractUiState,
    onEvent: (ContractAction) -> Unit,
) {
    // LocalContext.current can be read only in composable scope, so it is captured here and closed
    // over by the click lambdas that need a Context.
    val context = LocalContext.current
    // The card title is resolved with stringResource here, while item titles are passed as
    // resource ids. The list is turned into an immutable list before it reaches ListCard.
    ListCard(
        title = ListCardTitle(
            title = stringResource(de.talvovio.penny.R.string.contract_tab_title_information),
            testTag = "contract card information",
        ),
        items = listOf(
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_topup,
                onItemClicked = { onEvent(ContractAction.ClickTopUp) },
                enabled = uiState.topUpEnabled,
                testTag = "topup title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_bills,
                onItemClicked = { onEvent(ContractAction.ClickBills) },
                enabled = uiState.billsEnabled,
                testTag = "bills title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_installment_plans,
                trailingIcon = de.talvovio.penny.R.drawable.fair_external_link,
                onItemClicked = { onEvent(ContractAction.ClickInstallmentPlans(context)) },
                enabled = uiState.installmentPlansEnabled,
                useExternalAppAction = true,
                testTag = "installment plans title"
            ),
            // PIN/PUK entry shares the SIM card flag
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_view_pin_puk,
                onItemClicked = { onEvent(ContractAction.ClickPinPukOverview) },
                enabled = uiState.simCardsEnabled,
                testTag = "pin and puk title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_connection_data,
                onItemClicked = { onEvent(ContractAction.ClickConnectionData) },
                enabled = uiState.connectionDataEnabled,
                testTag = "connection data title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab__router_setup_title,
                onItemClicked = { onEvent(ContractAction.ClickRouterSetup) },
                enabled = uiState.routerSetupEnabled,
                testTag = "router setup title"
            )
        ).toImmutableList(),
    )
}

/**
 * Seven entries. Prolong contract, device purchase, partner card and third-party lock set
 * useExternalAppAction and pass the Context. Third-party lock uses the arrow icon rather than the
 * external-link icon. The SIM card entry reads simCardsEnabled, the same flag as PIN/PUK in the
 * informational section, so changing that flag toggles both.
 */
@Composable
fun ProductAdjustmentSection(
    uiState: ContractUiState,
    onEvent: (ContractAction) -> Unit,
) {
    // Captured once so the four external actions share the same composition-time Context.
    val context = LocalContext.current
    // Unlike the informational card, this ListCard also sets a testTag on its modifier, so tests
    // can find the whole section as well as its title.
    ListCard(
        modifier = Modifier.testTag("contract card product adjustment section"),
        title = ListCardTitle(
            title = stringResource(de.talvovio.penny.R.string.contract_tab_title_product_adjustments),
            testTag = "contract card product adjustment title",
        ),
        items = listOf(
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_prolong_contract,
                trailingIcon = de.talvovio.penny.R.drawable.fair_external_link,
                onItemClicked = { onEvent(ContractAction.ClickProlongContract(context)) },
                enabled = uiState.prolongContractEnabled,
                useExternalAppAction = true,
                testTag = "prolong contract title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_product_change,
                onItemClicked = { onEvent(ContractAction.ClickProductChange) },
                enabled = uiState.productChangeEnabled,
                testTag = "product change title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_manage_options,
                onItemClicked = { onEvent(ContractAction.ClickOptions) },
                enabled = uiState.optionsEnabled,
                testTag = "options title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_manage_sim_cards,
                onItemClicked = { onEvent(ContractAction.ClickSimCardOverview) },
                enabled = uiState.simCardsEnabled,
                testTag = "sim card title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_purchase_device,
                trailingIcon = de.talvovio.penny.R.drawable.fair_external_link,
                onItemClicked = { onEvent(ContractAction.ClickDevicePurchase(context)) },
                enabled = uiState.deviceEnabled,
                useExternalAppAction = true,
                testTag = "device purchase title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_book_partner_card,
                trailingIcon = de.talvovio.penny.R.drawable.fair_external_link,
                onItemClicked = { onEvent(ContractAction.ClickBookPartnerCard(context)) },
                enabled = uiState.partnerCardEnabled,
                useExternalAppAction = true,
                testTag = "book partner card title"
            ),
            ListCardItem(
                title = de.talvovio.penny.R.string.contract_tab_thirdpartylockcard_card,
                trailingIcon = de.talvovio.penny.R.drawable.ic_fair_arrow_right,
                onItemClicked = { onEvent(ContractAction.ClickThirdPartyLockCard(context)) },
                enabled = uiState.thirdPartyLockEnabled,
                useExternalAppAction = true,
                testTag = "third party lock title"
            ),
        ).toImmutableList(),
    )
}
