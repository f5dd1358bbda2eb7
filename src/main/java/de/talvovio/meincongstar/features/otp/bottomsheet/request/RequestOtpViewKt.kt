/*
 * Renders the content for requesting a one-time confirmation code: a title, an optional subtitle
 * and code target, a countdown, a request button and a button for entering a received code. The
 * parameterless overload gets the view model from the current screen and collects its UI state. On
 * every resume it tracks a stored view event. It then hands the state to the stateless overload
 * and routes every user event to the view model's handleEvent. The stateless overload only draws
 * from the state and reports clicks through onEvent, so it can be driven directly with any state.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet.request

import android.annotation.SuppressLint
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent as LifecycleEventEffect
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButtonStyle
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.RequestOtpUiState
import de.talvovio.meincongstar.features.otp.bottomsheet.request.RequestOtpAction as RequestOtpEvent

@Composable
fun RequestOtpView() {
    val screen = LocalScreen.current
    val viewModel: RequestOtpViewModel by screen.viewModels<RequestOtpViewModel>()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // changes are not collected in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // This block runs on each ON_RESUME, not just the first one. Tracking happens only when
    // readViewEventFromStateHandle returns a non-null event.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel
            .readViewEventFromStateHandle("otp view event request confirmation code")
            ?.let(viewModel::trackView)
    }

    // Every event is passed through unchanged, so all of the screen's behaviour lives in
    // handleEvent.
    RequestOtpView(uiState) { event ->
        viewModel.handleEvent(event)
    }
}

/**
 * Suppresses the lint warning about an unused Scaffold padding parameter.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun RequestOtpView(uiState: RequestOtpUiState, onEvent: (RequestOtpEvent) -> Unit) {
    // The progress state is rendered by ProgressLayout, which also receives onEvent. Because
    // fillMaxSize is false, the layout sizes to its content instead of the whole screen.
    ProgressLayout(
        progressState = uiState.state,
        fillMaxSize = false,
        onEvent = onEvent,
    ) {
        // animateContentSize animates height changes when the optional texts or the countdown rows
        // appear or disappear.
        Column(
            modifier =
                Modifier
                    .animateContentSize()
                    .padding(FairTheme.spacing.horizontalScreenPadding)
                    .testTag("otp request screen"),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(R.string.fair_request_otp_title),
                modifier = Modifier.testTag("otp request title"),
                style = FairTheme.typography.title.copy(color = FairTheme.colors.titleText),
            )

            // A null subtitle or code target leaves out the text and its top padding entirely.
            uiState.subtitle?.let { subtitle ->
                Text(
                    text = subtitle,
                    modifier =
                        Modifier
                            .padding(top = FairTheme.spacing.textSpacing)
                            .testTag("otp request explanation"),
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.bodyText),
                )
            }

            uiState.codeTarget?.let { codeTarget ->
                Text(
                    text = codeTarget,
                    modifier =
                        Modifier
                            .padding(top = FairTheme.spacing.sectionSpacing)
                            .testTag("otp request code target"),
                    style = FairTheme.typography.bodyBold.copy(color = FairTheme.colors.bodyText),
                )
            }

            // While a countdown runs, requesting is disabled and code entry is offered instead
            val countdownMessage =
                uiState.countdownSeconds?.let { seconds ->
                    pluralStringResource(
                        R.plurals.request_confirmation_code_timer,
                        seconds.toInt(),
                        seconds.toInt(),
                    )
                }

            // The seconds are passed as an Int twice: once as the plural quantity and once as the
            // format argument. For example, 1 selects the singular form and 30 the plural form.
            // The message goes through Html, so markup inside the resource string is rendered.
            countdownMessage?.let {
                Html(
                    text = it,
                    modifier =
                        Modifier
                            .padding(top = FairTheme.spacing.sectionSpacing)
                            .testTag("otp countdown"),
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.bodyText),
                )
            }

            // The label and the enabled state both depend only on whether a countdown message
            // exists. With no countdown, the first-request label is shown and the button is
            // enabled. With a countdown such as 45 seconds, the label asks for another code and
            // the button stays disabled.
            PrimaryButton(
                textId =
                    if (countdownMessage == null) {
                        R.string.fair_request_confirmation_code
                    } else {
                        R.string.request_another_confirmation_code_title
                    },
                testTag = "otp request button",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = FairTheme.spacing.sectionSpacing),
                isEnabled = countdownMessage == null,
                onClick = { onEvent(RequestOtpEvent.RequestOtp) },
            )

            // This button appears only while a countdown runs. It sends
            // NavigateToDirectlyValidation, so the user can move to code entry while requesting is
            // disabled.
            countdownMessage?.let {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    SecondaryButton(
                        text = stringResource(R.string.enter_received_confirmation_code),
                        onClick = { onEvent(RequestOtpEvent.NavigateToDirectlyValidation) },
                        modifier = Modifier.padding(top = FairTheme.spacing.itemSpacing),
                        testTag = "otp request enter code button",
                        buttonStyle = SecondaryButtonStyle.PRIMARY,
                    )
                }
            }
        }
    }
}
