/*
 * Sets traversal index 3, which orders this button after the password input (2) and before index
 * 4.
 */
package de.talvovio.meincongstar.features.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.traversalIndex

internal object ButtonContentSemanticsA : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.traversalIndex = 3F
    }
}
