/*
 * Shows a confirmation screen for terminating a SIM card, with a headline, a description, a
 * confirm button and a cancel button. ConfirmMultiSimTerminationView is the stateful entry point:
 * it collects the view model's UI state and turns each ConfirmationChoice into an action. Confirm
 * calls terminateSimCard on the view model, and Cancel pops the navigation back stack.
 * ConfirmMultiSimTerminationContent only renders from a UiState and reports choices through its
 * callback, so it can be driven with any state and lambda.
 */
package de.talvovio.meincongstar.features.simcard.manage

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.UiState

@Composable
fun ConfirmMultiSimTerminationView(
    navController: NavController,
    viewModel: ConfirmMultiSimTerminationViewModel
) {
    // collectAsState without an initial value reads the flow's current value, which means uiState
    // is a StateFlow. Each new emission recomposes the content.
    val uiState by viewModel.uiState.collectAsState()
    ConfirmMultiSimTerminationContent(uiState) {
        when (it) {
            is ConfirmationChoice.Confirm -> {
                // Confirm does no navigation here, so any progress or result of the termination
                // has to reach the screen through uiState.
                viewModel.terminateSimCard()
            }

            is ConfirmationChoice.Cancel -> navController.popBackStack()
        }
    }

}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ConfirmMultiSimTerminationContent(
    uiState: UiState,
    onEvent: (ConfirmationChoice) -> Unit,
) {
    // This margin separates the headline, the description and the primary button. It is halved
    // before the cancel button: a 24dp resource would leave a 12dp gap there.
    val verticalMargin = dimensionResource(R.dimen.default_vertical_one_and_a_half_margin)
    val horizontalMargin = dimensionResource(R.dimen.default_horizontal_margin)

    MainTheme {

        // fillMaxSize together with verticalScroll lets the content scroll when it is taller than
        // the screen. The testTag strings on this screen are how UI tests find its nodes, so
        // renaming them breaks those lookups.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .testTag("confirm multi sim termination root"),
            color = FairTheme.colors.background
        ) {
            // ProgressLayout gets the dialog part of the state and the same onEvent callback as
            // the buttons. Any ConfirmationChoice it reports therefore goes through the same
            // Confirm or Cancel handling in ConfirmMultiSimTerminationView.
            ProgressLayout(uiState.dialog, onEvent = onEvent) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = horizontalMargin,
                            vertical = dimensionResource(R.dimen.default_vertical_margin)
                        ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {

                        Text(
                            modifier = Modifier.testTag("confirm multi sim termination headline"),
                            text = stringResource(R.string.confirm_multisim_termination_header),
                            color = FairTheme.colors.text,
                            style = FairTheme.typography.headline,
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.size(verticalMargin))

                        Text(
                            modifier = Modifier.testTag("confirm multi sim termination description"),
                            text = stringResource(R.string.confirm_multisim_termination_description),
                            color = FairTheme.colors.text,
                            style = FairTheme.typography.body,
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.size(verticalMargin))

                        // PrimaryButton takes a string resource id and a positional test tag.
                        // SecondaryButton below takes an already resolved string and named
                        // arguments.
                        PrimaryButton(
                            R.string.confirm_multisim_termination_button,
                            "confirm multi sim termination button",
                            Modifier.fillMaxWidth(),
                            onClick = {
                                onEvent(ConfirmationChoice.Confirm)
                            },
                        )

                        Spacer(modifier = Modifier.size(verticalMargin / 2))
                        SecondaryButton(
                            testTag = "confirm multi sim termination cancel",
                            text = stringResource(R.string.confirm_multisim_termination_cancel),
                            onClick = {
                                onEvent(ConfirmationChoice.Cancel)
                            })
                    }
                }
            }
        }
    }
}
