package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composer
import de.talvovio.meincongstar.features.bills.card.BillsCard
import de.talvovio.meincongstar.features.bills.card.BillsCardViewModel
import de.talvovio.penny.R

/**
 * Small bills card: it shares BillsCard and BillsCardViewModel with the large card and differs
 * only in its description.
 */
class BillsSmallComponent(resources: Resources):DashboardComponent{

    override val description: ComponentDescription = ComponentDescription(
        "billsSmall",
        2.0,
        false,
        1,
        CategoryLabel(resources.getString(R.string.dashboard_component_category_bills))
    )

    override fun Content(options: DisplayOptions, composer: Composer) {
        composer.K(-319830112)
        BillsCard(options, composer, 0)
        composer.B()
    }

    /**
     * The resolver gets no extra argument, and the cast throws if the resolved instance is not a
     * CardViewModel.
     */
    override fun createViewModel(viewModelProvider: ViewModelResolver): CardViewModel {
        return viewModelProvider.resolve(
            BillsCardViewModel::class,
            null
        ) as CardViewModel
    }
}
