/*
 * Renders a text field's error hint in the theme's error colour and hint typography, with empty
 * text when no error text is set.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import obfuscated.FairTheme

internal class ErrorHintAnimation(
    private val errorText: String?,
    private val testTag: String
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedVisibilityScope,
    ) {
        val text = errorText ?: ""
        // For testTag "email" the suffix becomes "email error hint".
        val errorContentDescriptionSuffix = testTag + " error hint"
        hintText(
            text,
            errorContentDescriptionSuffix,
            FairTheme.colors.TextError,
            FairTheme.typography.hint,
        )
    }
}
