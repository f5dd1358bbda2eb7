/*
 * Shows data-consumption details inside the BaseScreen frame. It logs a tracking view event on
 * each resume, renders DataConsumptionDetailView as content, and titles the toolbar from a string
 * resource.
 */
package de.talvovio.meincongstar.features.consumption.data

import android.os.Bundle

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R

class DataConsumptionDetailScreen(
    bundle: Bundle,
    requiresSelectedAdministrableContract: Boolean = true,
    hasTopBar: Boolean = true
) :
    BaseScreen(bundle, requiresSelectedAdministrableContract, hasTopBar) {

    override fun onResume() {
        // This runs on every resume, not only on first display, so returning to the screen logs
        // the view again.
        tracking.trackViewEventWithParams(
            listOf("uebersicht", "daten-details")
        )
    }

    @Composable
    override fun Content() {
        DataConsumptionDetailView()
    }

    @Composable
    override fun TopBarView() {
        Toolbar(title = stringResource(R.string.data_consumption_details))
    }
}
