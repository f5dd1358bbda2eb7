package de.talvovio.meincongstar.features.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class LogoHeaderLambda(
    private val logo: Int,
    private val modifier: Modifier,
    private val onEvent: Function1<LoginAction, Unit>
) {

    /**
     * Re-runs LogoHeader with the logo, modifier and event handler captured at creation.
     */
    @Composable
    operator fun invoke() {
        LogoHeader(
            modifier,
            logo,
            onEvent
        )
    }
}
