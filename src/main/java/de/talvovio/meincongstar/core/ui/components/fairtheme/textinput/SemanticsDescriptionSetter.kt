/*
 * Sets a node's semantics content description, using an empty string when none is given so the
 * property is always assigned.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal class SemanticsDescriptionSetter(
    private val contentDescription: String?
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semanticsScope: SemanticsPropertyReceiver) {
        semanticsScope.contentDescription = contentDescription ?: ""
    }
}
