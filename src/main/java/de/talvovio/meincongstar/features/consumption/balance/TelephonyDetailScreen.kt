/*
 * Shows the telephony consumption details as a screen: it logs a tracking view event on resume,
 * draws a toolbar titled with the details string, and renders TelephonyDetailView with a
 * TelephonyConsumptionDetailViewModel.
 */
package de.talvovio.meincongstar.features.consumption.balance

import android.os.Bundle

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R

class TelephonyDetailScreen(
    bundle: Bundle,
    requiresSelectedAdministrableContract: Boolean = true,
    hasTopBar: Boolean = true
) : BaseScreen(bundle, requiresSelectedAdministrableContract, hasTopBar) {

    override fun onResume() {
        tracking.trackViewEventWithParams(listOf("uebersicht", "telefonie-details"))
    }

    @Composable
    override fun Content() {
        // The view model comes from the current LocalScreen cast to BaseScreen, so this content
        // has to run inside a BaseScreen.
        val viewModel by (LocalScreen.current as BaseScreen).viewModels<TelephonyConsumptionDetailViewModel>()
        TelephonyDetailView(viewModel)
    }

    @Composable
    override fun TopBarView() {
        Toolbar(stringResource(R.string.data_consumption_details))
    }
}
