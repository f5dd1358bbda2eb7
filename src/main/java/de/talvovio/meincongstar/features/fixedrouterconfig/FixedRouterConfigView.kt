/*
 * Renders the router configuration card from its view model state. FixedRouterConfigView gets the
 * view model from the current screen, collects uiState and skips composition when the state is
 * Hidden. It wraps the stateless FixedRouterConfigCard in a skeleton that shows a placeholder
 * while Loading. The card's button navigates to the router setup path only when the state is
 * Visible.
 */
package de.talvovio.meincongstar.features.fixedrouterconfig

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.SkeletonLayout
import de.talvovio.penny.R
import obfuscated.ButtonConfig
import obfuscated.InfoBoxTestTags

@Composable
fun FixedRouterConfigView(modifier: Modifier = Modifier) {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<FixedRouterConfigCardViewModel>()
    val state = viewModel.uiState.collectAsState().value
    // Returning early leaves neither space nor a skeleton for a hidden card.
    if (state == CardState.Hidden) return
    SkeletonLayout(
        isLoading = state is CardState.Loading,
        modifier = modifier,
        isVisible = state is CardState.Visible,
    ) { cardModifier ->
        FixedRouterConfigCard(
            modifier = cardModifier,
            onButtonClick = {
                if (state is CardState.Visible) {
                    // The lambda captures state from this composition, so a click while Loading
                    // does nothing.
                    viewModel.navController.navigateToPath("router_setup")
                }
            }
        )
    }
}

@Composable
fun FixedRouterConfigCard(
    modifier: Modifier = Modifier,
    onButtonClick: () -> Unit,
) {
    // The title, description and button text come from string resources, and the test tags
    // identify each part for UI tests.
    InfoBox(
        modifier = modifier,
        title = stringResource(R.string.fixed_contract_password_card_title),
        testTags = InfoBoxTestTags(
            testTagBox = "fixed_router_config_card",
            testTagImage = "fixed_router_config_card_icon",
            testTagTitle = "fixed_router_config_card_title",
            testTagDescription = "fixed_router_config_card_description",
            testTagButtonText = "fixed_router_config_card_button",
        ),
        description = stringResource(R.string.fixed_contract_password_card_description),
        imageResourceId = R.drawable.ic_fair_warning_on_dark,
        buttonConfig = ButtonConfig(
            text = stringResource(R.string.fixed_contract_password_card_button),
            onClick = onButtonClick
        )
    )
}
