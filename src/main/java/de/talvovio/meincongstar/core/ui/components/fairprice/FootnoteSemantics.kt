/*
 * A single shared function object that hands the semantics receiver it gets to a library semantics
 * call, so it can be passed wherever a semantics block is expected.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.SemanticsPropertyReceiver

internal object FootnoteSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(scope: SemanticsPropertyReceiver) {
        androidx.compose.ui.semantics.a.g(scope)
    }
}
