/*
 * Stores the label's fixed settings so that a caller has to supply only the animated progress.
 * Each call builds a DecoratedTextFieldLabel with that progress and composes it straight away.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable

internal class DecoratedTextFieldLabelContent(
    private val label: String,
    private val labelTestTag: String,
    private val contentDescription: String,
    private val colors: TextFieldColors,
    private val enabled: Boolean
) {

    @Composable
    operator fun invoke(labelProgress: Float) {
        DecoratedTextFieldLabel(labelProgress, label, labelTestTag, contentDescription, colors, enabled)()
    }
}
