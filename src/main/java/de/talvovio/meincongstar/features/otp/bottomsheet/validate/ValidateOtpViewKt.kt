/*
 * Renders a one-time-code entry sheet in Compose, with a title, an optional HTML description, a
 * row of PIN boxes, an error line, and either a resend countdown or a button to request a new
 * code. ValidateOtpView takes everything it shows from ValidateOtpUiState and reports user actions
 * only through onEvent, so the caller owns all state. Typed text goes out as CodeChanged, and
 * whatever the caller stores comes back as otpCode. PinView wraps FocusTextField, cleans the input
 * and draws each digit itself through DigitView, which shows a blinking PinCursor in place of a
 * digit at the insertion slot.
 */
package de.talvovio.meincongstar.features.otp.bottomsheet.validate

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.components.FocusTextField
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButtonStyle
import de.talvovio.meincongstar.core.util.html.Html as HtmlText
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.HiddenInput
import obfuscated.InputTheme
import obfuscated.PinTheme
import obfuscated.ValidateOtpUiState
import de.talvovio.meincongstar.features.otp.bottomsheet.validate.ValidateOtpAction as ValidateOtpEvent

@Composable
fun PinCursor(
    color: Color,
    modifier: Modifier = Modifier,
) {
    val infiniteTransition = rememberInfiniteTransition(label = "pin cursor infinite transition")
    // Alpha runs linearly from 0 to 1 over 450 ms and then reverses, so one full blink takes 900
    // ms and repeats for as long as the cursor stays composed.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 1f, animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 450, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pin cursor",
    )
    // The bar takes 40% of its parent's height. Inside DigitView the parent is the box sized to
    // digitHeight, so the cursor is 0.4 × digitHeight tall and centred by that box.
    Box(
        modifier = modifier.fillMaxHeight(0.4f).width(FairTheme.dimensions.spacingXxs).alpha(alpha).background(color),
    )
}

@Composable
fun ValidateOtpView(
    uiState: ValidateOtpUiState,
    onEvent: (ValidateOtpEvent) -> Unit,
) {
    val keyboarController = LocalSoftwareKeyboardController.current
    // The effect is keyed on Unit, so it is set up once per entry into composition. Disposal hides
    // the soft keyboard when this view leaves composition, so the keyboard does not outlive the
    // sheet; the controller can be null, hence the safe call.
    DisposableEffect(Unit) {
        onDispose {
            keyboarController?.hide()
        }
    }
    // The whole column is placed inside ProgressLayout, driven by progressLayoutState and not
    // stretched to full size; onEvent is passed on to it as well.
    ProgressLayout(
        progressState = uiState.progressLayoutState,
        fillMaxSize = false,
        onEvent = onEvent,
    ) {
        Column(
            Modifier.padding(FairTheme.dimensions.spacingL).testTag("confirmation code screen"),
        ) {
            Text(
                text = stringResource(R.string.fair_request_otp_title),
                modifier = Modifier.testTag("validate otp title"),
                style = FairTheme.typography.title.copy(color = FairTheme.colors.titleText),
            )
            val description = uiState.description
            if (description != null) {
                HtmlText(
                    description,
                    Modifier.padding(top = FairTheme.dimensions.spacingM).testTag("validate otp description"),
                    FairTheme.typography.body.copy(color = FairTheme.colors.bodyText),
                )
            }
            // Only the presence of an error state matters here. Its content is not read: any
            // non-null value turns the box borders red and shows the same validate_otp_invalid
            // text below.
            val hasError = uiState.otpFieldErrorState != null
            val otpCode = uiState.otpCode
            // With a null otpCode the input is left out entirely. An empty string still draws all
            // the boxes, with the cursor in the first.
            if (otpCode != null) {
                val pinDescription = stringResource(R.string.otp_pinview_content_description)
                PinView(
                    text = otpCode,
                    hasError = hasError,
                    onTextChange = { newText ->
                        onEvent(ValidateOtpEvent.CodeChanged(newText))
                    },
                    modifier = Modifier.padding(top = FairTheme.dimensions.spacingL)
                        .testTag("validate otp input field")
                        .semantics(mergeDescendants = false) {
                            // The description is set without merging descendants, so the field's
                            // own semantics are kept beside this label.
                            contentDescription = pinDescription
                        },
                    onDone = { onEvent(ValidateOtpEvent.OnDoneClick) },
                )
            }
            if (hasError) {
                Text(
                    text = stringResource(R.string.validate_otp_invalid),
                    modifier = Modifier.padding(top = FairTheme.dimensions.spacingS).testTag("validate otp error message"),
                    style = FairTheme.typography.body.copy(color = PinTheme.colors.error),
                )
            }
            Text(
                text = stringResource(R.string.validate_otp_missed),
                modifier = Modifier.padding(top = FairTheme.dimensions.spacingL).testTag("validate otp code missed"),
                style = FairTheme.typography.body.copy(color = FairTheme.colors.bodyText),
            )
            // The seconds value is used both to choose the plural form and as its format argument.
            // For example, 30 selects the plural form for 30 and inserts 30 into it.
            val countdownText = uiState.countdown?.let { seconds ->
                pluralStringResource(R.plurals.validate_otp_timer, seconds, seconds)
            }
            if (countdownText != null) {
                HtmlText(
                    countdownText,
                    Modifier.padding(vertical = FairTheme.dimensions.spacingS).testTag("validate otp countdown"),
                    FairTheme.typography.body.copy(color = FairTheme.colors.bodyText),
                )
            }
            // The resend button replaces the countdown. It appears when countdown is null, and
            // also if the plural resource yields an empty string, since isNullOrEmpty covers both
            // cases.
            if (countdownText.isNullOrEmpty()) {
                SecondaryButton(
                    testTag = "validate otp request another button",
                    text = stringResource(R.string.otp_request_new_code),
                    buttonStyle = SecondaryButtonStyle.PRIMARY,
                    onClick = { onEvent(ValidateOtpEvent.RequestAnotherCode) },
                )
            }
        }
    }
}

@Composable
fun DigitView(
    pinText: String, hasFocus: Boolean, width: Dp, height: Dp, hasError: Boolean,
) {
    // The border width is 0 unless there is an error, so the normal border colour has no visible
    // effect. Clip and border share the same corner radius so the outline follows the rounded box.
    Box(
        modifier = Modifier.size(width, height).clip(
            RoundedCornerShape(PinTheme.dimensions.cornerRadius),
        ).border(
            width = if (hasError) PinTheme.dimensions.borderWidth else 0.dp,
            color = if (hasError) PinTheme.colors.error
            else PinTheme.colors.border,
            shape = RoundedCornerShape(PinTheme.dimensions.cornerRadius),
        ).background(PinTheme.colors.background),
        contentAlignment = Alignment.Center,
    ) {
        // hasFocus is only true for the slot at index text.length, which never holds a digit, so
        // showing the cursor instead of text loses nothing.
        if (hasFocus) {
            PinCursor(PinTheme.colors.content)
        } else {
            Text(
                text = pinText,
                style = FairTheme.typography.number,
                color = PinTheme.colors.content,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
fun PinView(
    text: String,
    hasError: Boolean,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    digitCount: Int = 6,
    onDone: () -> Unit,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // Each edit is cleaned before it goes up: non-digits are dropped and the result is cut to
    // digitCount. For example, "12a3-4567" becomes "1234567" and then "123456". The field then
    // shows whatever text the caller passes back, not the cleaned value directly.
    FocusTextField(
        text,
        { newText ->
            onTextChange(
                newText.filter { it.isDigit() }.let { sanitized ->
                    sanitized.substring(0, sanitized.length.coerceAtMost(digitCount))
                },
            )
        },
        modifier.fillMaxWidth(),
        InputTheme.typography.text,
        KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        ),
        KeyboardActions(
            onDone = {
                onDone()
                keyboardController?.hide()
            },
        ),
        HiddenInput,
    ) {
        // The inner text field is not drawn; each digit is shown in its own box.
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Slot i shows text[i] while i < text.length, and is blank otherwise. With "123",
            // slots 0–2 show digits, slot 3 shows the cursor and slots 4–5 are blank. With six
            // digits no slot equals text.length, so no cursor is drawn. Characters beyond
            // digitCount in a longer caller-supplied text are not shown.
            repeat(digitCount) { i ->
                DigitView(
                    pinText = if (text.isEmpty() || i >= text.length) "" else text[i].toString(),
                    hasFocus = i == text.length,
                    width = PinTheme.dimensions.digitWidth,
                    height = PinTheme.dimensions.digitHeight,
                    hasError = hasError,
                )
                // The gap goes after slot digitCount / 2 − 1. With 6 digits that is after slot 2,
                // which gives a 3 + 3 split. With 5 digits, 5 / 2 − 1 = 1, which gives 2 + 3.
                if (i == digitCount / 2 - 1) {
                    Spacer(Modifier.width(FairTheme.dimensions.spacingXs))
                }
            }
        }
    }
}
