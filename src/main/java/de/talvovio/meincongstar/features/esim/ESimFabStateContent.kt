/*
 * Shows the eSIM activation button at the bottom end only while the caller allows it and the view
 * model's state is Visible; a tap passes that state's contract id to activate.
 */
package de.talvovio.meincongstar.features.esim

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExtendedFloatingActionButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.penny.R
import obfuscated.FairTheme

/**
 * The button at the bottom end of the dashboard that starts the eSIM activation; shown while the
 * eSIM waits for it and the dashboard lets it show ([visible]).
 */
@Composable
fun ESimFabStateContent(modifier: Modifier = Modifier, visible: Boolean) {
    // The view model comes from the screen in LocalScreen rather than being created here.
    val viewModel by LocalScreen.current.viewModels<ESimViewModel>()
    // Collects only while the lifecycle is at least started, and recomposes on each new state.
    val state = viewModel.state.collectAsStateWithLifecycle().value
    // Because state is a local val, the check smart-casts it to Visible, so the click can read
    // contractId.
    if (visible && state is ESimState.Visible) {
        // The Box fills the space to pin the button to its corner; the modifier parameter goes to
        // the button, not to the Box.
        Box(Modifier.fillMaxSize().padding(FairTheme.spacing.m), contentAlignment = Alignment.BottomEnd) {
            ExtendedFloatingActionButton(
                text = { Text(stringResource(R.string.esim_activate_button)) },
                onClick = { viewModel.activate(state.contractId) },
                modifier = modifier.testTag("esim fab"),
                backgroundColor = FairTheme.colors.primary,
                contentColor = FairTheme.colors.white,
            )
        }
    }
}
