/*
 * Hides the node it is applied to from accessibility services; the file-level opt-in is needed
 * because invisibleToUser is an experimental Compose API.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package de.talvovio.meincongstar.features.login

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.invisibleToUser

internal object BottomContentSemanticsA : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.invisibleToUser()
    }
}
