package de.talvovio.meincongstar.features.otp.bottomsheet.validate

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent

@Composable
fun ValidateOtpView() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<ValidateOtpViewModel>()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Runs on every resume, not just the first composition. The view model gets the current
    // context each time.
    LifecycleEvent(Lifecycle.Event.ON_RESUME) {
        viewModel.onResume(context)
    }

    ValidateOtpView(
        uiState = uiState,
        onEvent = viewModel::handleEvent,
    )
}
