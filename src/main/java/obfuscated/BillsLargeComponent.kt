/*
 * Puts a bills card on the dashboard under the key "billsLarge". It draws the shared BillsCard
 * composable with the options it is given. Its view model is a BillsCardViewModel that the
 * screen's factory creates.
 */
package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.bills.card.BillsCard
import de.talvovio.meincongstar.features.bills.card.BillsCardViewModel
import de.talvovio.penny.R

/**
 * Large bills card: two columns wide, listed before the small one.
 */
class BillsLargeComponent(resources: Resources):DashboardComponent{

    /**
     * The category label is read from resources once, when the component is built, so a later
     * change of locale does not update it.
     */
    override val description: ComponentDescription = ComponentDescription(
        "billsLarge",
        1.9,
        2,
        ComponentCategory(resources.getString(R.string.dashboard_component_category_bills))
    )

    @Composable
    override fun Content(options: DisplayOptions) {
        BillsCard(options)
    }

    /**
     * The second argument to create is null. The `as` cast throws ClassCastException if the
     * created model is not a CardViewModel.
     */
    override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel {
        return viewModelProvider.create(
            BillsCardViewModel::class,
            null
        ) as CardViewModel
    }
}
