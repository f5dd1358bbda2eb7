/*
 * Holds a modifier and an inner text field composable. When invoked, it passes both to
 * InnerTextField in that order.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class InnerTextFieldUpdate(
    private val modifier: Modifier,
    private val innerTextField: @Composable () -> Unit,
) {

    @Composable
    operator fun invoke() {
        InnerTextField(
            modifier,
            innerTextField
        )
    }
}
