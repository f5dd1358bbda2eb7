package obfuscated

import android.app.Application
import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.injection.Provides
import de.talvovio.meincongstar.features.consumption.data.DataConsumptionView
import de.talvovio.meincongstar.features.widget.DataConsumptionWidget
import de.talvovio.meincongstar.features.widget.DataConsumptionWidgetUpdater
import de.talvovio.meincongstar.features.widget.WidgetUpdater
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

    /** The kinds of home-screen widget the widget updater draws. */
    @Provides
    fun provideWidgetTypes(widget: DataConsumptionWidget): Set<@JvmSuppressWildcards WidgetUpdater> = setOf(widget)

    /** From the app's start on, the widgets follow the login, the chosen contract and its data use. */
    @Provides
    fun provideLifecycleListeners(updater: DataConsumptionWidgetUpdater): Set<LifecycleListener> = setOf(object : LifecycleListener {
        override val order = 0
        override fun onAppCreate(application: Application) = updater.initialize()
        override fun onAppConfigurationChange(application: Application) {}
        override fun onAppTerminate(application: Application) {}
    })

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
