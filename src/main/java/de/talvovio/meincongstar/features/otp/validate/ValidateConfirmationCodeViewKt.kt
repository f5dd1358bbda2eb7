/*
 * Renders the confirmation-code entry screen: a headline, a text from the state's countdownTarget,
 * a boxed PIN field, an optional error, a proceed button, and either a countdown or a retry
 * button. Each screen part has a wrapper that looks up ValidateConfirmationCodeViewModel through
 * LocalScreen, collects its confirmationCodeState and hands the values to a stateless overload.
 * User input flows back only as ConfirmationCodeAction events passed to handleAction, so the view
 * model owns every piece of state shown here. PinView draws the code through DigitView, one box
 * per digit, and places a blinking PinCursor in the first empty box.
 */
package de.talvovio.meincongstar.features.otp.validate

import android.annotation.SuppressLint

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.components.FocusTextField
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.html.Html as HtmlText
import de.talvovio.penny.R

import obfuscated.ConfirmationCodeState
import obfuscated.FairTheme
import de.talvovio.meincongstar.features.otp.validate.ConfirmationCodeAction as ValidateConfirmationCodeEvent

/**
 * Stateful entry point that binds the stateless overload below to the view model's state flow and
 * action handler.
 */
@Composable
fun ValidateConfirmationCodeView() {
    val screen = LocalScreen.current
    val viewModel = screen.viewModels<ValidateConfirmationCodeViewModel>().value
    // collectAsState keeps collecting while composed, regardless of lifecycle, unlike the header
    // wrapper, which uses collectAsStateWithLifecycle.
    val data by viewModel.confirmationCodeState.collectAsState()

    ValidateConfirmationCodeView(
        state = data,
        onEvent = viewModel::handleAction
    )
}

/**
 * Stateless overload that depends only on its parameters, so it can be driven by any
 * ConfirmationCodeState and any event sink.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ValidateConfirmationCodeView(
    state: ConfirmationCodeState,
    onEvent: (ValidateConfirmationCodeEvent) -> Unit
) {
    val baseMargin = dimensionResource(id = R.dimen.default_horizontal_margin)
    val errorMessage = state.error
    // Presence of an error message alone decides the error styling of the PIN boxes, the error
    // text and the button spacing.
    val hasError = errorMessage != null
    // A null secondsLeft means no countdown is running, which later swaps the countdown text for
    // the retry button. The count is passed twice: once to pick the plural form and once to fill
    // the format placeholder, so 1 and 30 select different forms.
    val countdownText = state.secondsLeft?.let {
        pluralStringResource(
            R.plurals.validate_confirmation_code_timer,
            it.toInt(),
            it.toInt()
        )
    }
    val countdownTarget = state.countdownTarget
    val confirmationCode = state.code
    val progressState = state.progressState
    MainTheme {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .testTag("confirmation code screen"),
            color = FairTheme.colors.background
        ) {
            // The whole form is nested in ProgressLayout, which also receives onEvent and the
            // current progressState.
            ProgressLayout(progressState, onEvent = onEvent) {
                Column(
                    modifier = Modifier
                        .padding(
                            vertical = dimensionResource(id = R.dimen.default_vertical_margin),
                            horizontal = dimensionResource(id = R.dimen.default_horizontal_margin)
                        ),
                    verticalArrangement = Arrangement.spacedBy(baseMargin)
                ) {
                    RoundedCornerHeadline(
                        modifier = Modifier.testTag("confirmation code subtitle"),
                        text = stringResource(id = R.string.validate_confirmation_code_subtitle),
                        style = FairTheme.typography.headline.copy(color = colorResource(id = R.color.headline_fg)),
                        backgroundColor = colorResource(id = R.color.headline_bg_3)
                    )
                    HtmlText(
                        countdownTarget,
                        Modifier.testTag("confirmation code description"),
                        FairTheme.typography.body.copy(color = FairTheme.colors.textSecondary)
                    )
                    // Controlled input: the field shows only state.code, so each keystroke is sent
                    // as CodeChanged and appears only once the view model writes it back into the
                    // state.
                    PinView(
                        modifier = Modifier.testTag("confirmation code input field"),
                        text = confirmationCode,
                        hasError = hasError,
                        onTextChange = {
                            onEvent(
                                ValidateConfirmationCodeEvent.CodeChanged(
                                    it
                                )
                            )
                        }
                    )
                    if (hasError) {
                        // The elvis only satisfies the nullable type, because hasError already
                        // guarantees errorMessage is non-null here.
                        Text(
                            text = errorMessage ?: "",
                            modifier = Modifier.testTag("confirmation code error message"),
                            color = FairTheme.colors.error,
                            style = FairTheme.typography.body
                        )
                    }
                    // Extra top gap is added only without an error, on top of the column's
                    // spacedBy. With a 16dp margin the gap above the button is 48dp normally and
                    // 16dp once the error text takes its place.
                    PrimaryButton(
                        R.string.validate_confirmation_code_proceed,
                        "confirmation code continue button",
                        modifier = Modifier
                            .padding(top = if (hasError) 0.dp else baseMargin * 2)
                            .fillMaxWidth()
                    ) {
                        onEvent(ValidateConfirmationCodeEvent.Proceed)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = stringResource(id = R.string.validate_otp_missed),
                            modifier = Modifier.testTag("confirmation code missed message"),
                            color = FairTheme.colors.textSecondary,
                            style = FairTheme.typography.body
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Retry is offered only when no countdown is active, so a new code cannot
                        // be requested while seconds remain.
                        if (countdownText == null) {
                            SecondaryButton(
                                testTag = "confirmation code request another button",
                                text = stringResource(id = R.string.validate_confirmation_code_request_another)
                            ) {
                                onEvent(ValidateConfirmationCodeEvent.RetryRequest)
                            }
                        } else {
                            HtmlText(
                                countdownText,
                                Modifier.testTag("confirmation code countdown"),
                                FairTheme.typography.body.copy(color = FairTheme.colors.textSecondary)
                            )
                        }
                    }
                }
            }
        }
    }

}

/**
 * Stateful toolbar wrapper reading title and subtitle from the same view model state, collected
 * only while the lifecycle is at least started.
 */
@Composable
fun ValidateConfirmationCodeHeader() {
    val screen = LocalScreen.current
    val viewModel = screen.viewModels<ValidateConfirmationCodeViewModel>().value
    val data by viewModel.confirmationCodeState.collectAsStateWithLifecycle()
    ValidateConfirmationCodeHeader(
        title = data.title,
        subtitle = data.subtitle
    )
}

@Composable
fun ValidateConfirmationCodeHeader(title: String, subtitle: String?) {
    Toolbar(
        title,
        subtitle,
    )
}

/**
 * Draws a single text field as digitCount separate boxes. The text itself is held by the caller
 * and only reported back through onTextChange.
 */
@Composable
fun PinView(
    modifier: Modifier = Modifier,
    text: String,
    backgroundColor: Color = FairTheme.colors.white,
    borderColor: Color = Color(0xFF959595),
    borderRadius: Dp = 4.dp,
    borderStroke: Dp = 1.dp,
    digitColor: Color = FairTheme.colors.text,
    digitCount: Int = 6,
    digitContainerWidth: Dp = 42.dp,
    digitContainerHeight: Dp = 45.dp,
    hasError: Boolean,
    erroColor: Color = FairTheme.colors.error,
    onTextChange: (String) -> Unit
) {
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    // Only the length is limited: with digitCount 6, pasting "12345678" reports "123456", while
    // shorter input passes unchanged.
    FocusTextField(
        modifier = modifier.fillMaxWidth(),
        value = text,
        onValueChange = {
            onTextChange(
                it.substring(
                    0,
                    if (it.length > digitCount) digitCount else it.length
                )
            )
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = {
            softwareKeyboardController?.hide()
        }),
        content = {
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each box shows the character at its index. The box at index text.length shows
                // the cursor. For "123" boxes 0 to 2 show digits, box 3 blinks and boxes 4 and 5
                // stay empty. A full code of 6 characters has no box at index 6, so no cursor is
                // shown.
                for (index in 0 until digitCount) {
                    DigitView(
                        pinText = if (text.isEmpty() || index >= text.length) "" else text[index].toString(),
                        hasFocus = index == text.length,
                        borderColor = borderColor,
                        borderRadius = borderRadius,
                        borderStroke = borderStroke,
                        backgroundColor = backgroundColor,
                        digitColor = digitColor,
                        width = digitContainerWidth,
                        height = digitContainerHeight,
                        hasError = hasError,
                        errorColor = erroColor
                    )
                    // separator in the middle of the digit row
                    if (index == digitCount / 2 - 1) {
                        // With 6 digits 6/2-1 is 2, so the divider sits between the third and
                        // fourth box. With 5 digits it lands after the second box.
                        Divider(
                            modifier = Modifier.width(10.dp),
                            color = FairTheme.colors.textSecondary,
                            thickness = 2.dp
                        )
                    }
                }
            }
        }
    )
}

@Composable
fun DigitView(
    pinText: String,
    hasFocus: Boolean,
    borderColor: Color,
    borderRadius: Dp,
    borderStroke: Dp,
    backgroundColor: Color,
    digitColor: Color,
    width: Dp,
    height: Dp,
    hasError: Boolean,
    errorColor: Color,
) {
    // clip comes first, so the rectangular background is cut to the rounded corners. The border
    // draws over the background and doubles its stroke in the error state, for example 1dp becomes
    // 2dp.
    val localModifier = Modifier
        .size(
            width = width,
            height = height
        )
        .clip(RoundedCornerShape(borderRadius))
        .border(
            width = if (hasError) borderStroke * 2 else borderStroke,
            color = if (hasError) errorColor else borderColor,
            shape = RoundedCornerShape(borderRadius)
        )
        .background(
            color = backgroundColor,
            shape = RectangleShape
        )
    // The focused box is shifted right by half the horizontal margin, border included, and aligns
    // its content to the start so the cursor sits near its left edge.
    Box(
        localModifier
            .offset(x = if (hasFocus) dimensionResource(id = R.dimen.default_horizontal_half_margin) else 0.dp),
        if (hasFocus) Alignment.CenterStart else Alignment.Center
    ) {
        // A focused box always has an empty pinText, because focus is only at index text.length,
        // so showing the cursor instead of text hides nothing.
        if (hasFocus) {
            PinCursor(color = digitColor)
        } else {
            Text(
                text = pinText,
                color = digitColor,
                textAlign = TextAlign.Center,
                style = FairTheme.typography.headline
            )
        }
    }
}

/**
 * Blinking caret drawn as a 2dp-wide bar at half the parent's height, about 22.5dp inside the
 * default 45dp digit box.
 */
@Composable
fun PinCursor(modifier: Modifier = Modifier, color: Color) {
    val infiniteTransition = rememberInfiniteTransition()

    // Alpha fades from 1 to 0 in 450ms and back in reverse, giving a 900ms blink cycle that runs
    // for as long as the cursor stays composed.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 450, easing = FastOutLinearInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )
    Box(
        modifier
            .fillMaxHeight(.5f)
            .width(2.dp)
            .alpha(alpha)
            .background(
                color = color,
                shape = RectangleShape
            )
    )
}
