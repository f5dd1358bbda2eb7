/*
 * Hides this part of the bottom content from screen readers; it needs the same opt-in because
 * invisibleToUser is marked experimental.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package de.talvovio.meincongstar.features.login

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.invisibleToUser

internal object BottomContentSemanticsB : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.invisibleToUser()
    }
}
