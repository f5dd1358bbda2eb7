package de.talvovio.meincongstar.features.simcard.manage

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.ComposeMainTheme
import de.talvovio.meincongstar.core.ui.sectionTitle
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonSection
import de.talvovio.meincongstar.features.simcard.shared.SimCardItemView
import de.talvovio.penny.R
import obfuscated.ButtonIconConfig
import obfuscated.ButtonIcons
import obfuscated.FeatureFlags
import obfuscated.MainTheme
import obfuscated.ManageSimCardUiState
import obfuscated.SimCard

/**
 * Collects the view model's state so each new value recomposes the screen, and hands it to the
 * stateless overload below.
 */
@Composable
fun ManageSimCardView(viewModel: ManageSimCardViewModel) {
    ManageSimCardView(
        uiState = viewModel.uiState.collectAsState().value,
        onEvent = viewModel::handleEvent
    )
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ManageSimCardView(uiState: ManageSimCardUiState, onEvent: (SimCardLinksEvent) -> Unit) {

    // While isLoading is true a progress state is shown instead of the content. The same event
    // handler is also used for retry.
    ProgressLayout(
        progressing = uiState.isLoading,
        retryClick = onEvent
    ) {
        val verticalMargin = dimensionResource(id = R.dimen.default_vertical_margin)
        val horizontalMargin = dimensionResource(id = R.dimen.default_horizontal_margin)

        ComposeMainTheme {
            // The whole page scrolls as one, so a long button list never gets cut off at the
            // bottom.
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .testTag("sim card root"),
                color = MainTheme.colors.background
            ) {
                Column(
                    modifier = Modifier.padding(
                        horizontal = horizontalMargin,
                        vertical = verticalMargin
                    )
                ) {
                    // With no SIM card in the state, the padded column stays empty: there is no
                    // card and no buttons.
                    uiState.simCard?.let { simCard ->
                        SimCardItemView(simCard)
                        // Both the global feature flag and the per-state showLinks must be true
                        // before any management links appear.
                        if (FeatureFlags.isSimCardManagementEnabled() && uiState.showLinks) {
                            SimCardLinksView(
                                simCard = simCard,
                                showLockThirdPartyFeature = uiState.showLockThirdPartyFeature,
                                onEvent = onEvent
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun SimCardLinksView(
    simCard: SimCard,
    showLockThirdPartyFeature: Boolean,
    onEvent: (SimCardLinksEvent) -> Unit
) {

    val verticalMargin = dimensionResource(id = R.dimen.default_vertical_margin)

    // Read during composition so the click lambdas can pass it in the events that need it.
    val context = LocalContext.current

    // The doubled top margin sets this section apart from the card item above it.
    Text(
        text = stringResource(id = R.string.manage_sim),
        modifier = Modifier
            .padding(top = verticalMargin * 2)
            .testTag("simcard administration"),
        style = MainTheme.typography.sectionTitle()
    )

    // Each button appears only when its link is non-null, always in the order activate, lock,
    // unlock, replace.
    with(simCard.links) {
        activate?.let {
            // This gap is added only before the activate button. When activate is absent, the next
            // button sits directly under the title.
            Spacer(modifier = Modifier.height(verticalMargin))
            ButtonSection(
                label = stringResource(id = R.string.sim_card_secondary_button_activate_card),
                tag = "simcard activate button",
                modifier = Modifier.fillMaxWidth(),
                buttonIcon = ButtonIcons.linkIcon(ButtonIconAlignment.END),
                onClick = { onEvent(SimCardLinksEvent.ActivateSimCard(context)) }
            )
        }

        lock?.let {
            ButtonSection(
                label = stringResource(id = R.string.sim_card_secondary_button_lock_card),
                tag = "simcard lock button",
                modifier = Modifier.fillMaxWidth(),
                buttonIcon = ButtonIcons.linkIcon(ButtonIconAlignment.END),
                onClick = { onEvent(SimCardLinksEvent.LockSimCard(context)) }
            )
        }

        unlock?.let {
            ButtonSection(
                label = stringResource(id = R.string.sim_card_secondary_button_unlock_card),
                tag = "simcard unlock button",
                modifier = Modifier.fillMaxWidth(),
                buttonIcon = ButtonIcons.linkIcon(ButtonIconAlignment.END),
                onClick = { onEvent(SimCardLinksEvent.UnlockSimCard(context)) }
            )
        }

        replace?.let {
            ButtonSection(
                label = stringResource(id = R.string.sim_card_secondary_button_replace_card),
                tag = "simcard replace button",
                modifier = Modifier.fillMaxWidth(),
                buttonIcon = ButtonIcons.linkIcon(ButtonIconAlignment.END),
                onClick = { onEvent(SimCardLinksEvent.ReplaceSimCard(context)) }
            )
        }

        // This button is driven by the state flag, not by a link on the SIM card.
        if (showLockThirdPartyFeature) {
            ButtonSection(
                label = stringResource(id = R.string.sim_card_header_lock_third_party),
                tag = "third party lock button",
                modifier = Modifier.fillMaxWidth(),
                buttonIcon = ButtonIconConfig(
                    icon = R.drawable.ic_fair_arrow_right,
                    alignment = ButtonIconAlignment.END,
                    contentDescription = stringResource(id = R.string.content_description_thirdpartylock)
                        ?: stringResource(id = R.string.content_description_internal_link)
                ),
                onClick = { onEvent(SimCardLinksEvent.LockThirdPartyAccess(context)) }
            )
        }
    }

    // The terminate button is not tied to simCard.links and is sized to its content instead of
    // full width.
    if (simCard.isMultiSim) {
        ButtonSection(
            label = stringResource(id = R.string.sim_card_secondary_button_terminate_multisim),
            tag = "multisim terminate button",
            modifier = Modifier.wrapContentSize(),
            onClick = {
                onEvent(SimCardLinksEvent.TerminateMultiSim)
            }
        )
    }
}
