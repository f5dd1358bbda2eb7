/*
 * Screen built from a Bundle that fills the base screen's top bar and content with the
 * add-bank-account header and view, and records a tracking view event on each resume.
 */
package de.talvovio.meincongstar.features.topup.addbankaccount

import android.os.Bundle

import androidx.compose.runtime.Composable

import de.talvovio.meincongstar.core.ui.BaseScreen


class TopUpAddBankAccountScreen(
    bundle: Bundle,
) : BaseScreen(bundle) {

    /**
     * The screen's view model, made when first read.
     */
    private val viewModel: TopUpAddBankAccountViewModel by viewModels()

    override fun onResume() {
        // The view is named by three path segments passed as a list.
        tracking.trackViewEventWithParams(
            listOf("vertrag", "guthaben-aufladen", "iban-eingabe")
        )
    }

    @Composable
    override fun TopBarView() {
        TopUpAddBankAccountHeader()
    }

    @Composable
    override fun Content() {
        TopUpAddBankAccountView()
    }
}
