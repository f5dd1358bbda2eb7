/*
 * Hosts the code-validation screen. It takes ValidateOtpViewModel from the current screen and
 * collects its UI state only while the lifecycle is at least started. It hands that state and the
 * model's event handler to the overload that draws it.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet.validate

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent

@Composable
fun ValidateOtpView() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<ValidateOtpViewModel>()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Runs on every resume, not just the first composition.
    LifecycleEvent(Lifecycle.Event.ON_RESUME) {
        viewModel.onResume()
    }

    ValidateOtpView(
        uiState = uiState,
        onEvent = viewModel::handleEvent,
    )
}
