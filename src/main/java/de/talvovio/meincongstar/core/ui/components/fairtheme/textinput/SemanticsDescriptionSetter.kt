package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.ui.semantics.contentDescription
import obfuscated.SemanticsScope

/**
 * Sets the semantics content description for the node.
 */
internal class SemanticsDescriptionSetter(
    private val contentDescription: String?
) : Function1<SemanticsScope, Unit> {
    override fun invoke(semanticsScope: SemanticsScope) {
        // A null description is written as an empty string rather than left unset.
        semanticsScope.contentDescription = contentDescription ?: ""
    }
}
