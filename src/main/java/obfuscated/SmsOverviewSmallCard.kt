/*
 * Defines a small SMS dashboard card. Its description carries a localized category label, its
 * content renders SmsView in the "overview small" mode, and its view model comes from the factory.
 */
package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.consumption.balance.SmsView
import de.talvovio.penny.R

class SmsOverviewSmallCard(
    resources: Resources,
) : DashboardComponent {

    override val description = ComponentCategory(
        resources.getString(R.string.dashboard_component_category_sms),
    ).let {
        ComponentDescription("smsSmall", 2.999, 1, it)
    }

    @Composable
    override fun Content(options: DisplayOptions) {
        SmsView(options, "overview small")
    }

    override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel {
        val viewModel = viewModelProvider.create(SmsConsumptionViewModel::class, null)
        // The view model is initialized before it is returned, so callers receive it already set
        // up.
        viewModel.initialize()
        return viewModel
    }
}
