/*
 * Renders a text field's success hint in the theme's success colour and hint typography, with
 * empty text when no success text is set.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import obfuscated.FairTheme

internal class SuccessHintAnimation(
    private val successText: String?,
    private val testTag: String
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedVisibilityScope,
    ) {
        val text = successText ?: ""
        // For testTag "pin" the suffix becomes "pin success hint".
        val successContentDescriptionSuffix = testTag + " success hint"
        hintText(
            text,
            successContentDescriptionSuffix,
            FairTheme.colors.TextSuccess,
            FairTheme.typography.hint,
        )
    }
}
