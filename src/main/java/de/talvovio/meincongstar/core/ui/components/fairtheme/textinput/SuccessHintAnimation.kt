package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import obfuscated.AnimatedScope
import obfuscated.FairTheme
import unnamed.ComponentFactory

/**
 * Shows the success hint text with the success color and hint typography.
 */
internal class SuccessHintAnimation(
    private val successText: String?,
    private val testTag: String
) : Function3<AnimatedScope, Composer?, Int, Unit> {
    override fun invoke(
        animatedScope: AnimatedScope,
        composer: Composer?,
        changed: Int
    ) {
        // A null successText shows as an empty hint rather than hiding it.
        val text = successText ?: ""
        // The content description is built from testTag and the fixed " success hint" text.
        val successContentDescriptionSuffix = ComponentFactory.appendTwoStrings(StringBuilder(), testTag, " success hint")
        hintText(
            text,
            successContentDescriptionSuffix,
            FairTheme.colors.TextSuccess,
            FairTheme.typography.hint,
            composer,
            3456
        )
    }
}
