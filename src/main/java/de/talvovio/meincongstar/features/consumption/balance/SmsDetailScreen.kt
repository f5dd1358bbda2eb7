/*
 * Hosts the SMS consumption detail screen: it records a view event on each resume, gets an
 * SmsConsumptionDetailViewModel from the current screen and hands it to SmsDetailView, and shows a
 * toolbar titled with the consumption-details string.
 */
package de.talvovio.meincongstar.features.consumption.balance

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R

class SmsDetailScreen(
    bundle: Bundle,
    enabled: Boolean = true,
    hasTopBar: Boolean = true,
) : BaseScreen(bundle, enabled, hasTopBar) {

    override fun onResume() {
        // Sends the path pair overview then sms-details every time the screen resumes.
        tracking.trackViewEventWithParams(listOf("uebersicht", "sms-details"))
    }

    @Composable
    override fun Content() {
        val viewModel by LocalScreen.current.viewModels<SmsConsumptionDetailViewModel>()
        SmsDetailView(viewModel)
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(id = R.string.data_consumption_details),
        )
    }
}
