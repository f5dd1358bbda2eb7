/*
 * Sets traversal index 4, so accessibility focus reaches this button after the password input and
 * the index-3 button.
 */
package de.talvovio.meincongstar.features.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.traversalIndex

internal object ButtonContentSemanticsB : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.traversalIndex = 4F
    }
}
