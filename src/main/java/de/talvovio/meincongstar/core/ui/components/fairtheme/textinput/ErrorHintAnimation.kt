package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import obfuscated.AnimatedScope
import obfuscated.FairTheme
import unnamed.ComponentFactory

/**
 * Shows the error hint text with the error color and hint typography.
 */
internal class ErrorHintAnimation(
    private val errorText: String?,
    private val testTag: String
) : Function3<AnimatedScope, Composer?, Int, Unit> {
    override fun invoke(
        animatedScope: AnimatedScope,
        composer: Composer?,
        changed: Int
    ) {
        // A null errorText shows as an empty hint rather than hiding it.
        val text = errorText ?: ""
        // The content description is built from testTag and the fixed " error hint" text.
        val errorContentDescriptionSuffix = ComponentFactory.appendTwoStrings(StringBuilder(), testTag, " error hint")
        hintText(
            text,
            errorContentDescriptionSuffix,
            FairTheme.colors.TextError,
            FairTheme.typography.hint,
            composer,
            3456
        )
    }
}
