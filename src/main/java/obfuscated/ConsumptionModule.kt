package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.injection.Provides
import de.talvovio.meincongstar.features.consumption.data.DataConsumptionView
import de.talvovio.penny.R

/**
 * What the consumption feature adds to the application scope: its dashboard cards, merged into
 * the set of dashboard components.
 */
class ConsumptionModule {

    @Provides
    fun provideConsumptionCards(resources: Resources): Set<@JvmSuppressWildcards DashboardComponent> = setOf(
        DataConsumptionComponent(resources, "dataConsumptionLarge", 2.5, 2, "overview large"),
        DataConsumptionComponent(resources, "dataConsumptionSmall", 2.6, 1, "overview small"),
        PrepaidBalanceComponent(resources),
        SmsOverviewSmallCard(resources),
        SmsTileDescriptor(resources),
        TelephonyCard(resources),
    )

    /** The data use card of the selected contract, across one or both columns. */
    private class DataConsumptionComponent(
        resources: Resources,
        id: String,
        sortOrderPriority: Double,
        span: Int,
        private val testTagSuffix: String,
    ) : DashboardComponent {

        override val description = ComponentDescription(
            id,
            sortOrderPriority,
            span,
            ComponentCategory(resources.getString(R.string.dashboard_component_category_data_consumption))
        )

        @Composable
        override fun Content(options: DisplayOptions) {
            DataConsumptionView(options, testTagSuffix)
        }

        override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel =
            viewModelProvider.create(DataConsumptionViewModel::class, null)
    }
}
