/*
 * Builds two public fields, TextInput and PasswordTextInput, as wrappers over BaseTextInput. They
 * differ only in keyboard type, autofill type, character filter, text masking and trailing icons.
 * BaseTextInput keeps its own TextFieldValue in remembered state and resets it whenever the
 * caller's text differs from the last text it saw. Typed edits go through TextValueChangeHandler,
 * and autofill fills go through one AutofillNode. Drawing goes through InnerTextFieldDecorator,
 * with animated error or success hints below. DecoratedTextField, decoratedLabel, hintText,
 * textInputColors and updateAutofill are the shared pieces for label, underline, hints, colours
 * and autofill notifications.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import android.view.View
import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.TextInputKeyboardType

/**
 * A text field of the Fair screens with a floating label, a clear button and error and success
 * hints below it.
 *
 * Input is filtered: characters matching [disallowedCharactersRegex] are removed and the text is
 * cut to [maxLength]; [onValueChange] hears only real text changes. [onValidate] gets the text
 * an autofill service (password manager, keyboard) put in, after [onValueChange]. A non-null
 * [error] marks the field as wrong; a non-empty one is shown as hint.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TextInput(
    state: AnnotatedString,
    testTag: String,
    label: String,
    modifier: Modifier = Modifier,
    errorSemanticsText: String? = null,
    error: String? = null,
    success: String? = null,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    keyboardType: TextInputKeyboardType = TextInputKeyboardType(),
    disallowedCharactersRegex: Regex? = null,
    maxLength: Int = Int.MAX_VALUE,
    autofillType: List<AutofillType> = emptyList(),
    focusRequester: FocusRequester = remember { FocusRequester() },
    onDone: () -> Unit = StandardTextInputNoOp,
    onValidate: (String) -> Unit = StandardTextInputEmptyCallback,
    onValueChange: (String) -> Unit,
) = BaseTextInput(
    state = state,
    testTag = testTag,
    label = label,
    modifier = modifier,
    errorSemanticsText = errorSemanticsText,
    error = error,
    success = success,
    enabled = enabled,
    singleLine = singleLine,
    keyboardType = keyboardType,
    disallowedCharactersRegex = disallowedCharactersRegex,
    maxLength = maxLength,
    autofillType = autofillType,
    focusRequester = focusRequester,
    visualTransformation = VisualTransformation.None,
    onNext = null,
    onDone = onDone,
    onValidate = onValidate,
    onValueChange = onValueChange,
    trailingIcons = {
        // the clear button is offered only while there is something to clear
        if (state.text.isNotEmpty()) {
            // The clear icon is composed only while the caller's text is non-empty, so it
            // disappears as soon as the text is empty. Its click handler is built from the enabled
            // flag, the field's focus requester and onValueChange.
            TextInputIcon(
                iconId = R.drawable.fair_text_input_clear,
                contentDescription = stringResource(R.string.content_description_text_input_clear),
                testTag = "$testTag clear",
                enabled = enabled,
                onClick = StandardTextInputClearClick(enabled, focusRequester, onValueChange),
            )
        }
    },
)

/**
 * A password field: the text is masked unless [showPassword]; the eye button toggles that and
 * tells [onShowPasswordClick] the new value. With [onBiometricIconClicked] a fingerprint button
 * is shown too.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun PasswordTextInput(
    state: AnnotatedString,
    testTag: String,
    label: String,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester = remember { FocusRequester() },
    errorSemanticsText: String? = null,
    error: String? = null,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    showPassword: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
    onNext: (() -> Unit)? = null,
    onDone: () -> Unit = BaseTextInputEmptyAction,
    onShowPasswordClick: (Boolean) -> Unit = {},
    onBiometricIconClicked: (() -> Unit)? = null,
    onValidate: (String) -> Unit = PasswordTextInputCallback,
    onValueChange: (String) -> Unit,
) {
    // The caller owns the shown or hidden value. This state starts from showPassword.
    val showPasswordState = remember { mutableStateOf(showPassword) }
    // The next line overwrites the state on every recomposition, so the toggle handler always
    // starts from the caller's latest value. The mask itself follows the showPassword parameter,
    // not this state. It changes only after the caller passes the new value back in response to
    // onShowPasswordClick.
    showPasswordState.value = showPassword
    // A password field always gets the Password keyboard and the Password autofill type. It has no
    // character filter and no success hint; only maxLength limits input.
    BaseTextInput(
        state = state,
        testTag = testTag,
        label = label,
        modifier = modifier,
        errorSemanticsText = errorSemanticsText,
        error = error,
        success = null,
        enabled = enabled,
        singleLine = singleLine,
        keyboardType = TextInputKeyboardType(keyboardType = androidx.compose.ui.text.input.KeyboardType.Password),
        disallowedCharactersRegex = null,
        maxLength = maxLength,
        autofillType = listOf(AutofillType.Password),
        focusRequester = focusRequester,
        visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
        onNext = onNext,
        onDone = onDone,
        onValidate = onValidate,
        onValueChange = onValueChange,
        trailingIcons = {
            onBiometricIconClicked?.let {
                // The fingerprint icon is composed only when onBiometricIconClicked is given. It
                // is placed before the eye icon, so the show or hide toggle is always the last
                // icon.
                TextInputIcon(
                    iconId = R.drawable.fair_fingerprint,
                    contentDescription = stringResource(R.string.content_description_biometric_login),
                    testTag = "$testTag biometric",
                    enabled = enabled,
                    onClick = PasswordBiometricIconClick(enabled, focusRequester, it),
                )
            }
            TextInputIcon(
                iconId = if (showPassword) R.drawable.fair_password_hide else R.drawable.fair_password_show,
                contentDescription = stringResource(
                    if (showPassword) R.string.content_description_hide_password else R.string.content_description_show_password
                ),
                testTag = "$testTag show password",
                enabled = enabled,
                onClick = PasswordShowPasswordToggle(enabled, focusRequester, showPasswordState, onShowPasswordClick),
            )
        },
    )
}

/**
 * The field both inputs share: filtering, autofill, focus handling, decoration and hints.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun BaseTextInput(
    state: AnnotatedString,
    testTag: String,
    label: String,
    modifier: Modifier,
    errorSemanticsText: String?,
    error: String?,
    success: String?,
    enabled: Boolean,
    singleLine: Boolean,
    keyboardType: TextInputKeyboardType,
    disallowedCharactersRegex: Regex?,
    maxLength: Int,
    autofillType: List<AutofillType>,
    focusRequester: FocusRequester,
    visualTransformation: VisualTransformation,
    onNext: (() -> Unit)?,
    onDone: () -> Unit,
    onValidate: (String) -> Unit,
    onValueChange: (String) -> Unit,
    trailingIcons: @Composable () -> Unit,
) {
    // The host view is handed to TextValueChangeHandler together with the autofill node, so edits
    // can be reported to the system autofill service.
    val view = LocalView.current
    val autofill = LocalAutofill.current
    val focusManager = LocalFocusManager.current
    // Created once per composition slot from the first state. Later changes come only from the
    // outside-text check below and from the change handler.
    val textFieldValueState = remember { mutableStateOf(TextFieldValue(state)) }
    // Holds the last text this field took from outside. Only .text is compared, so a new state
    // with the same characters but other annotations leaves the caret and selection alone.
    val lastTextValue = remember { mutableStateOf(state) }
    // a text set from outside replaces the field's text, the caret goes behind it
    if (state.text != lastTextValue.value.text) {
        lastTextValue.value = state
        // The caret is placed after the last character. For example, an outside state of "abc"
        // gives TextRange(3).
        textFieldValueState.value = TextFieldValue(state, androidx.compose.ui.text.TextRange(state.text.length))
    }
    // The node is recreated only when the autofill type list changes. A fill first calls
    // onValueChange and then onValidate with the same text.
    val autofillNode = remember(autofillType) {
        AutofillNode(autofillTypes = autofillType, onFill = { onValueChange(it); onValidate(it) })
    }
    // One interaction source is shared by BasicTextField and the decoration, so the decoration
    // sees the field's focus for its underline and label.
    val interactionSource = remember { MutableInteractionSource() }
    // An error is marked by non-null alone. An empty error string still draws the error colours
    // but shows no hint, because the hint below checks isNullOrEmpty.
    val isError = error != null
    // The colours are read once per composition and passed to both the text style and the
    // decoration, so the two always agree.
    val colors = textInputColors()

    Column(modifier = modifier) {
        // The semantics description is errorSemanticsText while in error, falling back to label
        // when that is null, and label otherwise. On the Next action, a given onNext runs instead
        // of moving focus; without one, focus moves to the next field.
        BasicTextField(
            value = textFieldValueState.value,
            onValueChange = TextValueChangeHandler(
                disallowedCharactersRegex,
                maxLength,
                onValueChange,
                view,
                autofillNode,
                textFieldValueState,
                lastTextValue,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .composed { AutofillModifierFactory(autofillNode, autofill, textFieldValueState)(this) }
                .semantics(properties = SemanticsDescriptionSetter(if (isError) errorSemanticsText ?: label else label))
                .testTag(testTag),
            enabled = enabled,
            singleLine = singleLine,
            textStyle = FairTheme.typography.body.copy(color = colors.textColor(enabled).value),
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType.keyboardType,
                imeAction = keyboardType.imeAction,
                autoCorrectEnabled = keyboardType.autoCorrect,
            ),
            keyboardActions = KeyboardActions(
                onDone = KeyboardDoneHandler(focusManager, onDone),
                onNext = { onNext?.invoke() ?: focusManager.moveFocus(androidx.compose.ui.focus.FocusDirection.Next) },
            ),
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            decorationBox = { innerTextField ->
                InnerTextFieldDecorator(
                    textFieldValue = textFieldValueState.value,
                    testTag = testTag,
                    label = label,
                    contentDescription = errorSemanticsText,
                    hasFloatingLabel = label.isNotEmpty(),
                    leadingIcons = {},
                    trailingIcons = trailingIcons,
                    interactionSource = interactionSource,
                    enabled = enabled,
                    colors = colors,
                    isError = isError,
                )(innerTextField)
            },
        )
        // The error hint appears only for a non-empty error.
        AnimatedVisibility(visible = !error.isNullOrEmpty()) {
            ErrorHintAnimation(error, testTag)(this)
        }
        // The success hint shows only when there is no error at all, so an error always takes its
        // place. An empty success is never shown.
        AnimatedVisibility(visible = error == null && !success.isNullOrEmpty()) {
            SuccessHintAnimation(success, testTag)(this)
        }
    }
}

/**
 * The colours of the Fair text inputs.
 */
@Composable
internal fun textInputColors(): TextFieldColors = TextFieldDefaults.textFieldColors(
    textColor = FairTheme.colors.textPrimary,
    disabledTextColor = FairTheme.colors.foregroundInactive,
    backgroundColor = FairTheme.colors.backgroundCanvas,
    cursorColor = FairTheme.colors.primary,
    errorCursorColor = FairTheme.colors.error,
    focusedIndicatorColor = FairTheme.colors.primary,
    unfocusedIndicatorColor = FairTheme.colors.border,
    errorIndicatorColor = FairTheme.colors.error,
    focusedLabelColor = FairTheme.colors.primary,
    unfocusedLabelColor = FairTheme.colors.textSecondary,
    errorLabelColor = FairTheme.colors.error,
    trailingIconColor = FairTheme.colors.icon,
    errorTrailingIconColor = FairTheme.colors.error,
)

/**
 * The field with its label, icons and the line below it.
 */
@Composable
internal fun DecoratedTextField(
    innerTextField: @Composable () -> Unit,
    value: String,
    testTag: String,
    label: String,
    contentDescription: String?,
    hasFloatingLabel: Boolean,
    leadingIcons: @Composable () -> Unit,
    trailingIcons: @Composable () -> Unit,
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    colors: TextFieldColors,
    isError: Boolean = false,
) {
    // Focus comes from the interaction source shared with BasicTextField. It controls both the
    // underline width and whether the label floats.
    val focused by interactionSource.collectIsFocusedAsState()
    // The indicator colour is read in composition, outside drawBehind, so it changes with enabled,
    // error and focus.
    val indicatorColor = colors.indicatorColor(enabled, isError, interactionSource).value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundColor(enabled).value)
            .drawBehind {
                // The underline is 2dp while focused or in error and 1dp otherwise, converted to
                // pixels for this density.
                val stroke = (if (focused || isError) 2.dp else 1.dp).toPx()
                // The line is centred half a stroke above the bottom, so its full width stays
                // inside the row. For example, a 2px stroke at 48px height centres at 47 and
                // covers 46 to 48.
                drawLine(indicatorColor, Offset(0f, size.height - stroke / 2), Offset(size.width, size.height - stroke / 2), stroke)
            }
            .padding(horizontal = FairTheme.spacing.s, vertical = FairTheme.spacing.xs),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        leadingIcons()
        // The weighted box takes the width left between the leading and trailing icons.
        Box(modifier = Modifier.weight(1f)) {
            // BaseTextInput passes true here exactly when the label text is non-empty.
            if (hasFloatingLabel) {
                // the label sits on the input line while the field is empty and unfocused, and
                // floats above the text otherwise
                val transition = updateTransition(focused || value.isNotEmpty(), label = "label")
                // The target is 1 when floating and 0 when resting on the input line.
                // LabelProgressSpec sets how the value moves between the two.
                val labelProgress by transition.animateFloat(
                    transitionSpec = { LabelProgressSpec(this) },
                    label = "labelProgress",
                ) { floating -> if (floating) 1f else 0f }
                // The label's accessibility text falls back to the label itself when no content
                // description is given.
                DecoratedTextFieldLabelContent(label, "$testTag label", contentDescription ?: label, colors, enabled)(labelProgress)
                // The text is pushed down by the height of one line of the label's start style.
                // This keeps room for the floating label even while the label rests on the input
                // line.
                MeasureHeightOfLabel(label, FairTheme.typography.labelStyles.start) { labelHeight ->
                    InnerTextField(Modifier.padding(top = labelHeight), innerTextField)
                }
            } else {
                // Without a label the text gets no top padding.
                InnerTextField(Modifier, innerTextField)
            }
        }
        // The trailing icons come after the weighted box, so they always sit at the right edge.
        trailingIcons()
    }
}

/**
 * Holds the editable text itself.
 */
@Composable
internal fun InnerTextField(
    modifier: Modifier,
    innerTextField: @Composable () -> Unit,
) = Box(modifier = modifier) {
    // The wrapping Box lets the caller's modifier, such as the label's top padding, apply to the
    // editable text.
    innerTextField()
}

/**
 * Lays out [content] with the height of one line of [text] in [style].
 */
@Composable
internal fun MeasureHeightOfLabel(
    text: String,
    style: TextStyle,
    content: @Composable (Dp) -> Unit,
) = SubcomposeLayout(measurePolicy = MeasureHeightOfLabelContent(text, style, content))

/**
 * The label, moved from the input line ([labelProgress] 0) to the top of the field (1) and
 * growing to [labelTextSize] on the way.
 */
@Composable
internal fun decoratedLabel(
    label: String,
    labelTestTag: String,
    labelTextSize: TextUnit,
    labelContentDescription: String?,
    labelTextStyle: TextStyle,
    labelOffset: Dp,
    labelProgress: Float,
    colors: TextFieldColors,
    enabled: Boolean,
) {
    // This source never gets interactions, and the error flag passed below is false. The label
    // colour therefore changes only with enabled.
    val interactionSource = remember { MutableInteractionSource() }
    // The vertical offset shrinks as progress grows. With labelOffset 16dp it is 16dp at progress
    // 0, 8dp at 0.5 and 0 at 1. The font size moves from the style's size to labelTextSize along
    // the same progress.
    Text(
        text = label,
        modifier = Modifier
            .offset(y = labelOffset * (1f - labelProgress))
            .semantics(properties = SemanticsDescriptionSetter(labelContentDescription))
            .testTag(labelTestTag),
        style = labelTextStyle.copy(
            fontSize = androidx.compose.ui.unit.lerp(labelTextStyle.fontSize, labelTextSize, labelProgress),
        ),
        color = colors.labelColor(enabled, false, interactionSource).value,
        maxLines = 1,
    )
}

/**
 * An error or success line below a field.
 */
@Composable
internal fun hintText(
    text: String,
    contentDescription: String,
    color: Color,
    style: TextStyle,
) = Text(
    text = text,
    modifier = Modifier
        .padding(top = FairTheme.spacing.xxs)
        .semantics(properties = SemanticsDescriptionSetter(contentDescription))
        .testTag(contentDescription),
    color = color,
    style = style,
)

/**
 * A tappable icon at the end of a field.
 */
@Composable
private fun TextInputIcon(
    iconId: Int,
    contentDescription: String,
    testTag: String,
    enabled: Boolean,
    onClick: () -> Unit,
) = Image(
    painter = painterResource(iconId),
    contentDescription = contentDescription,
    colorFilter = ColorFilter.tint(if (enabled) FairTheme.colors.icon else FairTheme.colors.foregroundInactive),
    modifier = Modifier
        .padding(start = FairTheme.spacing.xs)
        .size(FairTheme.spacing.iconSize)
        .clickable(enabled = enabled, onClick = onClick)
        .testTag(testTag),
)

/**
 * Tells the system's autofill service the field's new text.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal fun updateAutofill(view: View, autofillNode: AutofillNode, text: AnnotatedString) {
    // If the context returns no AutofillManager, nothing is sent. Otherwise the node's id is the
    // virtual id, and only the plain characters of the text are reported.
    view.context.getSystemService(AutofillManager::class.java)
        ?.notifyValueChanged(view, autofillNode.id, AutofillValue.forText(text.text))
}

