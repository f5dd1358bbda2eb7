package de.talvovio.meincongstar.features.login

import androidx.compose.runtime.b
import androidx.compose.ui.c
import obfuscated.ChangedFlags

internal class LogoHeaderLambda(
    private val logo: Int,
    private val changed: Int,
    private val modifier: c,
    private val onEvent: Function1<LoginAction, Unit>
) : Function2<b, Int, Unit> {

    /**
     * The flags mask goes second, ahead of composer, modifier and onEvent. Incoming flags are
     * ignored and bit 0 is set.
     */
    override fun invoke(composer: b, flags: Int) {
        de.talvovio.meincongstar.features.login.LogoHeader(
            logo,
            ChangedFlags.update(changed or 1),
            composer,
            modifier,
            onEvent
        )
    }
}
