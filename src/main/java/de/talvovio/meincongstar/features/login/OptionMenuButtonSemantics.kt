@file:OptIn(ExperimentalComposeUiApi::class)

package de.talvovio.meincongstar.features.login

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.invisibleToUser
import obfuscated.LoginUiState

internal class OptionMenuButtonSemantics(
    private val uiState: LoginUiState
) : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Applied only when uiState.hasError is true. Otherwise the receiver is
        // left unchanged here.
        if (uiState.hasError) {
            receiver.invisibleToUser()
        }
    }
}
