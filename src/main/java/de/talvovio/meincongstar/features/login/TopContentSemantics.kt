package de.talvovio.meincongstar.features.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.traversalIndex

/**
 * Semantics for the top content of the login screen.
 */
internal object TopContentSemantics : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(scope: SemanticsPropertyReceiver) = with(scope) {
        // Read after the username input (1f); lower indices are visited first.
        traversalIndex = 5f
    }

}
