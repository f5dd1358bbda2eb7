package de.talvovio.meincongstar.features.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.a

internal object LogoHeaderSemantics : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Same body as BottomContentSemanticsA and BottomContentSemanticsB.
        a.g(receiver)
    }
}
