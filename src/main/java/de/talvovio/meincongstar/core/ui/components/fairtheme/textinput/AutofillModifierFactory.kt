package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.text.input.TextFieldValue
import obfuscated.Autofill
import obfuscated.AutofillNode
import obfuscated.MutableState

/**
 * Registers the autofill node in the current autofill tree and attaches the bounds and focus
 * handlers to the modifier.
 */
internal class AutofillModifierFactory(
    private val autofillNode: AutofillNode,
    private val autofill: Autofill?,
    private val textFieldValueState: MutableState<TextFieldValue>
) : Function3<Modifier, Composer?, Int, Modifier> {
    override fun invoke(
        composed: Modifier,
        composer: Composer?,
        changed: Int
    ): Modifier {
        // The composer must not be null here, or this throws. Every start must be matched by the
        // end call below on the same path.
        composer!!.startReplaceableGroup(421425993)
        val autofillTree = composer.consume(LocalAutofillTree)

        // The tree is keyed by node id, so repeated compositions overwrite the same entry instead
        // of adding duplicates.
        autofillTree.children[autofillNode.id] = autofillNode

        val result = composed
            .onGloballyPositioned(AutofillBoundsUpdater(autofillNode))
            .onFocusChanged(AutofillFocusChangeHandler(autofill, autofillNode, textFieldValueState))

        composer.endReplaceableGroup()
        return result
    }
}
