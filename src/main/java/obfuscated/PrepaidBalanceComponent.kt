package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.consumption.balance.PrepaidBalanceView
import de.talvovio.meincongstar.features.consumption.balance.PrepaidBalanceViewModel
import de.talvovio.penny.R

/**
 * Dashboard tile for the prepaid balance, listed under its localized category label.
 */
class PrepaidBalanceComponent(resources: Resources) : DashboardComponent {
    override val description: DashboardComponentDescription = DashboardComponentDescription(
        identifier = "prepaidBalanceLarge",
        percentOfViewportHeight = 5.0,
        textRes = ComponentCategory(resources.getString(R.string.dashboard_component_category_prepaid_balance))
    )

    @Composable
    override fun content(componentContext: ComponentContext) {
        PrepaidBalanceView(componentContext)
    }

    override fun createViewModel(viewModelProvider: ViewModelResolver): DashboardComponentViewModel {
        // The cast throws ClassCastException if PrepaidBalanceViewModel does not implement
        // DashboardComponentViewModel.
        return viewModelProvider.get(PrepaidBalanceViewModel::class, null) as DashboardComponentViewModel
    }
}
