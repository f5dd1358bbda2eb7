/*
 * Removes the logo header from the accessibility tree through the experimental invisibleToUser
 * call, which is why the file opts in.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package de.talvovio.meincongstar.features.login

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.invisibleToUser

internal object LogoHeaderSemantics : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.invisibleToUser()
    }
}
