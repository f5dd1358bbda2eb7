/*
 * Picks the dashboard configuration buttons to show from the current mode and turns each click
 * into a DashboardScreen.UiEvent passed to onEvent. The composable keeps no state of its own, so
 * the caller must pass a new mode to change what is shown. In NORMAL mode a single full-width
 * tonal button asks to start editing. In EDIT mode a filled button returns to normal mode, and a
 * tonal add button comes before it only when hasAddableComponents is true.
 */
package de.talvovio.meincongstar.features.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonSize
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonStyle
import de.talvovio.penny.R
import obfuscated.FairTheme

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DashboardConfigurationButtons(
    mode: DashboardViewModel.Mode,
    hasAddableComponents: Boolean,
    modifier: Modifier = Modifier,
    onEvent: (DashboardScreen.UiEvent) -> Unit,
) {
    // The else branch means any mode other than NORMAL and EDIT emits no UI and leaves the
    // caller's modifier unused.
    when (mode) {
        DashboardViewModel.Mode.NORMAL -> {
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    // Focus search does not leave the column in these directions
                    .focusProperties {
                        // Cancel stops focus from moving up or down out of this column, while left
                        // and right moves keep their default handling.
                        up = FocusRequester.Cancel
                        down = FocusRequester.Cancel
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This is the only button in this mode, and it fills the column's width, unlike
                // the fixed-width buttons in EDIT mode.
                PrimaryButton(
                    text = stringResource(id = R.string.dashboard_button_start_editing),
                    testTag = "button start editing",
                    modifier = Modifier.fillMaxWidth(),
                    style = PrimaryButtonStyle.TONAL,
                    size = PrimaryButtonSize.MEDIUM,
                    onClick = { onEvent(DashboardScreen.UiEvent.SwitchToEditMode) },
                )
            }
        }

        DashboardViewModel.Mode.EDIT -> {
            // When the add button is present, the two buttons stack from the top. When only the
            // finish button is shown, it is centred vertically.
            Column(
                modifier = modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = if (hasAddableComponents) {
                    Arrangement.Top
                } else {
                    Arrangement.Center
                },
            ) {
                // Same condition as the arrangement choice above, so the Top arrangement is used
                // exactly when two buttons are shown.
                if (hasAddableComponents) {
                    PrimaryButton(
                        text = stringResource(R.string.dashboard_button_add_components),
                        testTag = "button add components",
                        style = PrimaryButtonStyle.TONAL,
                        size = PrimaryButtonSize.MEDIUM,
                        fixedWidth = FairTheme.buttonDimensions.buttonWidth,
                        onClick = { onEvent(DashboardScreen.UiEvent.SwitchToAddMode) },
                    )
                }

                // Shown in EDIT mode whether or not the add button is, and given the same theme
                // button width so the two buttons line up.
                PrimaryButton(
                    text = stringResource(R.string.dashboard_button_finish_editing),
                    testTag = "button finish editing",
                    style = PrimaryButtonStyle.FILLED,
                    size = PrimaryButtonSize.MEDIUM,
                    fixedWidth = FairTheme.buttonDimensions.buttonWidth,
                    onClick = { onEvent(DashboardScreen.UiEvent.SwitchToNormalMode) },
                )
            }
        }

        else -> Unit
    }
}
