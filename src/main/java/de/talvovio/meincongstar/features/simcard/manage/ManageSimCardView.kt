/*
 * Renders the SIM card management screen in Compose. The overload that takes the view model
 * collects its uiState flow and passes each snapshot, along with handleEvent, to the stateless
 * overload. That overload draws the card inside ProgressLayout and, when allowed, a section of
 * action buttons. Each button appears only when its link or flag is present, and a click sends a
 * SimCardAction back through onEvent. Nothing is stored here; the screen is rebuilt from uiState
 * on every recomposition.
 */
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
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonSection
import de.talvovio.meincongstar.features.simcard.shared.SimCardItemView
import de.talvovio.penny.R
import obfuscated.ButtonIconConfig
import obfuscated.FeatureFlags
import obfuscated.FairTheme
import obfuscated.ManageSimCardUiState
import obfuscated.SimCard

@Composable
fun ManageSimCardView(viewModel: ManageSimCardViewModel) {
    // Reading .value from collectAsState subscribes this composable, so each new uiState emission
    // recomposes it with a fresh snapshot.
    ManageSimCardView(
        uiState = viewModel.uiState.collectAsState().value,
        onEvent = viewModel::handleEvent
    )
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ManageSimCardView(uiState: ManageSimCardUiState, onEvent: (SimCardAction) -> Unit) {

    // The dialogState and the same onEvent callback go to ProgressLayout, which wraps all of the
    // screen content below.
    ProgressLayout(uiState.dialogState, onEvent = onEvent) {
        val verticalMargin = dimensionResource(id = R.dimen.default_vertical_margin)
        val horizontalMargin = dimensionResource(id = R.dimen.default_horizontal_margin)

        MainTheme {
            // rememberScrollState keeps the scroll position across recompositions, and the test
            // tag lets UI tests locate the root.
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .testTag("sim card root"),
                color = FairTheme.colors.background
            ) {
                Column(
                    modifier = Modifier.padding(
                        horizontal = horizontalMargin,
                        vertical = verticalMargin
                    )
                ) {
                    // If simCard is null the column stays empty, so neither the card item nor any
                    // buttons are drawn.
                    uiState.simCard?.let { simCard ->
                        SimCardItemView(simCard)
                        // The buttons need both the feature flag and isActionable. The
                        // canAddSimCard flag is reused separately to gate only the third-party
                        // lock button.
                        if (FeatureFlags.isSimCardManagementEnabled() && uiState.isActionable) {
                            SimCardLinksView(
                                simCard = simCard,
                                showLockThirdPartyFeature = uiState.canAddSimCard,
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
    onEvent: (SimCardAction) -> Unit
) {

    val verticalMargin = dimensionResource(id = R.dimen.default_vertical_margin)

    // The Context is read here during composition because the onClick lambdas run outside
    // composition, where LocalContext cannot be read. The captured value is passed inside the
    // actions instead.
    val context = LocalContext.current

    Text(
        text = stringResource(id = R.string.manage_sim),
        modifier = Modifier
            .padding(top = verticalMargin * 2)
            .testTag("simcard administration"),
        style = FairTheme.typography.sectionTitle
    )

    // Inside with(simCard.links), the names activate, lock, unlock and replace refer to the link
    // entries. Each non-null entry yields one button, and null entries are skipped, always in the
    // order activate, lock, unlock, replace.
    with(simCard.links) {
        activate?.let {
            // The spacer exists only with the activate button. For example, if only lock and
            // replace are present, the lock button follows the title with no extra gap.
            Spacer(modifier = Modifier.height(verticalMargin))
            ButtonSection(
                text = stringResource(id = R.string.sim_card_secondary_button_activate_card),
                testTag = "simcard activate button",
                modifier = Modifier.fillMaxWidth(),
                iconConfig = ButtonIconConfig(R.drawable.fair_external_link, ButtonIconAlignment.END),
                onClick = { onEvent(SimCardAction.ActivateSimCard(context)) }
            )
        }

        lock?.let {
            ButtonSection(
                text = stringResource(id = R.string.sim_card_secondary_button_lock_card),
                testTag = "simcard lock button",
                modifier = Modifier.fillMaxWidth(),
                iconConfig = ButtonIconConfig(R.drawable.fair_external_link, ButtonIconAlignment.END),
                onClick = { onEvent(SimCardAction.LockSimCard(context)) }
            )
        }

        unlock?.let {
            ButtonSection(
                text = stringResource(id = R.string.sim_card_secondary_button_unlock_card),
                testTag = "simcard unlock button",
                modifier = Modifier.fillMaxWidth(),
                iconConfig = ButtonIconConfig(R.drawable.fair_external_link, ButtonIconAlignment.END),
                onClick = { onEvent(SimCardAction.UnlockSimCard(context)) }
            )
        }

        replace?.let {
            ButtonSection(
                text = stringResource(id = R.string.sim_card_secondary_button_replace_card),
                testTag = "simcard replace button",
                modifier = Modifier.fillMaxWidth(),
                iconConfig = ButtonIconConfig(R.drawable.fair_external_link, ButtonIconAlignment.END),
                onClick = { onEvent(SimCardAction.ReplaceSimCard(context)) }
            )
        }

        // This button does not depend on any link. It uses an arrow icon with a content
        // description instead of the external-link icon.
        if (showLockThirdPartyFeature) {
            ButtonSection(
                text = stringResource(id = R.string.sim_card_header_lock_third_party),
                testTag = "third party lock button",
                modifier = Modifier.fillMaxWidth(),
                iconConfig = ButtonIconConfig(
                    icon = R.drawable.ic_fair_arrow_right,
                    alignment = ButtonIconAlignment.END,
                    contentDescription = stringResource(id = R.string.content_description_thirdpartylock)
                ),
                onClick = { onEvent(SimCardAction.LockThirdPartyAccess(context)) }
            )
        }
    }

    // The multi-SIM check sits outside the links block, its action carries no Context, and the
    // button wraps its content instead of filling the width.
    if (simCard.isMultiSim) {
        ButtonSection(
            text = stringResource(id = R.string.sim_card_secondary_button_terminate_multisim),
            testTag = "multisim terminate button",
            modifier = Modifier.wrapContentSize(),
            onClick = {
                onEvent(SimCardAction.TerminateMultiSim)
            }
        )
    }
}
