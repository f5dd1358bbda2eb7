/*
 * Sits beside BillsLargeComponent with the key "billsSmall" and the values 2.0 and 1 in place of
 * 1.9 and 2. Its content and view model come from the same BillsCard and BillsCardViewModel.
 */
package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.bills.card.BillsCard
import de.talvovio.meincongstar.features.bills.card.BillsCardViewModel
import de.talvovio.penny.R

class BillsSmallComponent(resources: Resources):DashboardComponent{

    /**
     * The key string must differ from "billsLarge" so that the two components can be told apart.
     */
    override val description: ComponentDescription = ComponentDescription(
        "billsSmall",
        2.0,
        1,
        ComponentCategory(resources.getString(R.string.dashboard_component_category_bills))
    )

    @Composable
    override fun Content(options: DisplayOptions) {
        BillsCard(options)
    }

    /**
     * Creates the model exactly as the large component does, so both components get the same view
     * model type.
     */
    override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel {
        return viewModelProvider.create(
            BillsCardViewModel::class,
            null
        ) as CardViewModel
    }
}
