/*
 * Gives the password input traversal index 2, which places it before the buttons at 3 and 4 in
 * screen-reader order.
 */
package de.talvovio.meincongstar.features.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.traversalIndex

internal object PasswordInputSemantics : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.traversalIndex = 2F
    }
}
