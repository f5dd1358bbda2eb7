/*
 * Dashboard component that describes itself under the telephony category. It renders TelephonyView
 * in its small overview form and creates its own consumption view model.
 */
package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.consumption.balance.TelephonyView
import de.talvovio.penny.R

class TelephonyCard(resources: Resources) : DashboardComponent {

    override val description: ComponentDescription = ComponentDescription("telephonySmall", 3.0, 1, ComponentCategory(resources.getString(R.string.dashboard_component_category_telephony)))

    @Composable
    override fun Content(options: DisplayOptions) {
        TelephonyView(options, "overview small")
    }

    override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel {
        val viewModel = viewModelProvider.create(TelephonyConsumptionViewModel::class, null)
        // initialize runs before the model is returned, so callers never receive one that has not
        // been initialized.
        viewModel.initialize()
        return viewModel
    }
}
