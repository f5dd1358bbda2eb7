package obfuscated

import androidx.compose.runtime.Composable
import de.talvovio.injection.Provides
import de.talvovio.meincongstar.features.fixedrouterconfig.FixedRouterConfigCardViewModel
import de.talvovio.meincongstar.features.fixedrouterconfig.FixedRouterConfigView

/**
 * What the fixed-line router feature adds to the application scope: the dashboard card that leads
 * to the router set-up, shown first and across both columns.
 */
class RouterConfigRegistration {

    @Provides
    fun provideRouterConfigCard(): Set<@JvmSuppressWildcards DashboardComponent> = setOf(RouterConfigCard())

    private class RouterConfigCard : DashboardComponent {

        override val description = ComponentDescription("fixedRouterConfig", 0.0, 2, null)

        @Composable
        override fun Content(options: DisplayOptions) {
            FixedRouterConfigView(options.modifier)
        }

        override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel =
            viewModelProvider.create(FixedRouterConfigCardViewModel::class, null)
    }
}
