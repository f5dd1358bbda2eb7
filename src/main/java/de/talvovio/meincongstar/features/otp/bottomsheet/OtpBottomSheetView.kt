/*
 * Shows the one-time-password flow inside a bottom-sheet dialog. The public overload collects the
 * view model's UI state and sends sheet events to `handleEvent`. It also chooses the starting
 * sheet value. The internal overload owns the sheet state and opens it once after first
 * composition. It then picks the request or validate content from `uiState.state`.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.BottomSheetDialog
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.rememberTalvovioBottomSheetState
import de.talvovio.meincongstar.features.otp.bottomsheet.request.RequestOtpView
import de.talvovio.meincongstar.features.otp.bottomsheet.validate.ValidateOtpView
import kotlinx.coroutines.launch
import androidx.compose.ui.window.DialogProperties as DialogOptions
import obfuscated.FairTheme
import obfuscated.OtpUiState

@Composable
internal fun OtpBottomSheetView(
    initialBottomSheetValue: TalvovioBottomSheetValue,
    uiState: OtpUiState,
    onEvent: (OtpBottomSheetEvent) -> Unit,
) {
    // The initial value is only read when the state is first remembered, so later changes to
    // `initialBottomSheetValue` do not reset the sheet.
    val sheetState = rememberTalvovioBottomSheetState(initialValue = initialBottomSheetValue)
    // Keyed on Unit, this effect runs once per entry into composition, so `toggle` is called once
    // rather than on every recomposition.
    LaunchedEffect(Unit) {
        launch {
            sheetState.toggle()
        }
    }

    // With back press and outside taps disabled, the sheet reports closing only through
    // `onDismiss`. `SecureOn` sets the window's secure flag, which keeps its content out of
    // screenshots and screen recordings.
    BottomSheetDialog(
        sheetState = sheetState,
        onDismiss = {
            onEvent(OtpBottomSheetEvent.Dismiss)
        },
        properties = DialogOptions(
            usePlatformDefaultWidth = true,
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            securePolicy = SecureFlagPolicy.SecureOn,
            decorFitsSystemWindows = false,
        ),
    ) {
        Box(
            modifier = Modifier.padding(bottom = FairTheme.spacing.m),
            contentAlignment = Alignment.Center,
        ) {
            // `Request` shows the request view, and any `Idle` instance shows the validate view.
            // Every other state leaves the box empty.
            when (uiState.state) {
                OtpSheetState.Request -> {
                    RequestOtpView()
                }

                is OtpSheetState.Idle -> {
                    ValidateOtpView()
                }

                else -> {}
            }
        }
    }
}

@Composable
fun OtpBottomSheetView(viewModel: OtpBottomSheetViewModel) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Starting hidden means the single `toggle` in the internal overload moves the sheet out of
    // its hidden value.
    val value = TalvovioBottomSheetValue.Hidden
    OtpBottomSheetView(
        initialBottomSheetValue = value,
        uiState = uiState,
        onEvent = viewModel::handleEvent,
    )
}
