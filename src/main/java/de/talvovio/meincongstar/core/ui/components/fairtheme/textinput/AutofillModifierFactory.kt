/*
 * Builds the autofill wiring for a text field. It first registers the node in the composition's
 * autofill tree. It then chains a position callback that keeps the node's bounds current and a
 * focus callback that requests or cancels autofill.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.Autofill
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.text.input.TextFieldValue

@OptIn(ExperimentalComposeUiApi::class)
internal class AutofillModifierFactory(
    private val autofillNode: AutofillNode,
    private val autofill: Autofill?,
    private val textFieldValueState: MutableState<TextFieldValue>
) {
    @Composable
    operator fun invoke(
        composed: Modifier,
    ): Modifier {
        val autofillTree = LocalAutofillTree.current

        // Keyed by the node id, so repeated recompositions replace the same entry rather than
        // adding new ones.
        autofillTree.children[autofillNode.id] = autofillNode

        val result = composed
            .onGloballyPositioned(AutofillBoundsUpdater(autofillNode))
            .onFocusChanged(AutofillFocusChangeHandler(autofill, autofillNode, textFieldValueState))

        return result
    }
}
