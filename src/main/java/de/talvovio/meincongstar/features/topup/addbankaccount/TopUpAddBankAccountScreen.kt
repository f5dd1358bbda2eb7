package de.talvovio.meincongstar.features.topup.addbankaccount

import android.os.Bundle

import androidx.compose.runtime.Composable

import de.talvovio.meincongstar.core.ui.BaseScreen

import obfuscated.Inject
import obfuscated.ViewModelFactory

class TopUpAddBankAccountScreen(
    bundle: Bundle?,
    requiresSelectedAdministrableContract: Boolean,
    flags: Int
) : BaseScreen(bundle, requiresSelectedAdministrableContract, flags) {

    /**
     * This is injected after construction. Reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var viewModel: ViewModelFactory<TopUpAddBankAccountViewModel>

    /**
     * It runs on every resume, so coming back to this screen logs the view again.
     */
    override fun onResume() {
        tracking.trackScreen(
            listOf("vertrag", "guthaben-aufladen", "iban-eingabe")
        )
    }

    @Composable
    override fun TopBarView() {
        topUpAddBankAccountHeader()
    }

    @Composable
    override fun ContentView() {
        topUpAddBankAccountView()
    }
}
