/*
 * Registers a dashboard card that renders PrepaidBalanceView and obtains a PrepaidBalanceViewModel
 * from the screen factory.
 */
package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.consumption.balance.PrepaidBalanceView
import de.talvovio.meincongstar.features.consumption.balance.PrepaidBalanceViewModel
import de.talvovio.penny.R

class PrepaidBalanceComponent(resources: Resources) : DashboardComponent {
    /**
     * Built once at construction, so the category label is resolved from resources only then; span
     * 2 and priority 5.0 are fixed.
     */
    override val description: ComponentDescription = ComponentDescription(
        id = "prepaidBalanceLarge",
        sortOrderPriority = 5.0,
        span = 2,
        category = ComponentCategory(resources.getString(R.string.dashboard_component_category_prepaid_balance))
    )

    @Composable
    override fun Content(options: DisplayOptions) {
        PrepaidBalanceView(options)
    }

    /**
     * The null argument is passed through as given; a result that is not a CardViewModel throws
     * ClassCastException.
     */
    override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel {
        return viewModelProvider.create(PrepaidBalanceViewModel::class, null) as CardViewModel
    }
}
