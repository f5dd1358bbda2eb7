/*
 * Hosts the cash-code top-up flow on the BaseScreen scaffold, with TopUpCashCodeView as the body
 * and TopUpCashCodeHeader as the top bar.
 */
package de.talvovio.meincongstar.features.topup.cashcode

import android.os.Bundle

import androidx.compose.runtime.Composable

import de.talvovio.meincongstar.core.ui.BaseScreen

class TopUpCashCodeScreen(bundle: Bundle) : BaseScreen(bundle) {

    /**
     * Runs on every resume, so each return to the screen records another view event.
     */
    override fun onResume() {
        tracking.trackViewEventWithParams(
            listOf("vertrag", "guthaben-aufladen", "cash-code")
        )
    }

    @Composable
    override fun Content() {
        TopUpCashCodeView()
    }

    @Composable
    override fun TopBarView() {
        TopUpCashCodeHeader()
    }
}
