package obfuscated

import android.content.res.Resources
import de.talvovio.meincongstar.features.consumption.balance.SmsTelephonyView
import de.talvovio.penny.R

class TelephonyCard(resources: Resources) : DashboardComponent {

    override val description: ComponentDescription = ComponentDescription("telephonySmall", 3.0, 1, ComponentCategory(resources.getString(R.string.dashboard_component_category_telephony)), 4)

    override fun Content(context: ComponentContext, composer: androidx.compose.runtime.b) {
        composer.K(-1018851179)
        SmsTelephonyView(context, "overview small", composer, 48)
        composer.B()
    }

    override fun createViewModel(viewModelProvider: ViewModelResolver): ComponentViewModel {
        // The cast throws ClassCastException if the resolver returns another view model type.
        val viewModel = viewModelProvider.resolve(TelephonyConsumptionViewModel::class, null) as TelephonyConsumptionViewModel
        // Loading starts here, before the view model is handed to the card content.
        viewModel.load()
        return viewModel
    }
}
