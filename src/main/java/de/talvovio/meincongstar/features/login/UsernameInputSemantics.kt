/*
 * Sets the username input's accessibility traversal index; the object itself is the semantics
 * lambda, so it can be passed directly.
 */
package de.talvovio.meincongstar.features.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.traversalIndex

/**
 * Semantics for the username input.
 */
internal object UsernameInputSemantics : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(scope: SemanticsPropertyReceiver) = with(scope) {
        // Index 1 is lower than TopContentSemantics' 5, so screen readers visit this field first
        // when both are in the same traversal group.
        traversalIndex = 1f
    }

}
