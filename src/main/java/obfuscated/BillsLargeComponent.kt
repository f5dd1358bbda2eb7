package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composer
import de.talvovio.meincongstar.features.bills.card.BillsCard
import de.talvovio.meincongstar.features.bills.card.BillsCardViewModel
import de.talvovio.penny.R

/**
 * Large bills card. It uses a different ComponentDescription overload than the small card, so the
 * arguments do not line up position by position.
 */
class BillsLargeComponent(resources: Resources):DashboardComponent{

    override val description: ComponentDescription = ComponentDescription(
        "billsLarge",
        1.9,
        2,
        CategoryLabel(resources.getString(R.string.dashboard_component_category_bills)),
        4
    )

    override fun Content(options: DisplayOptions, composer: Composer) {
        composer.K(-2133622815)
        BillsCard(options, composer, 0)
        composer.B()
    }

    /**
     * Same view model type as the small card; the cast throws if the resolver returns something
     * else.
     */
    override fun createViewModel(viewModelProvider: ViewModelResolver): CardViewModel {
        return viewModelProvider.resolve(
            BillsCardViewModel::class,
            null
        ) as CardViewModel
    }
}
