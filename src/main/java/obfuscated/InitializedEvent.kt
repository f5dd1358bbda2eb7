package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.injection.Provides
import de.talvovio.meincongstar.features.linklistcard.LinkListCardView
import de.talvovio.meincongstar.features.linklistcard.LinkListCardViewModel
import de.talvovio.penny.R

/**
 * What the link list card feature adds to the dashboard: its card, merged into the set of
 * dashboard components.
 */
class InitializedEvent {

    @Provides
    fun provideLinkListCard(resources: Resources): Set<@JvmSuppressWildcards DashboardComponent> =
        setOf(LinkListCardComponent(resources))

    /** The contract's links, across both columns below the other cards. */
    private class LinkListCardComponent(resources: Resources) : DashboardComponent {

        override val description = ComponentDescription(
            "linkList",
            4.0,
            2,
            ComponentCategory(resources.getString(R.string.dashboard_component_category_links))
        )

        @Composable
        override fun Content(options: DisplayOptions) {
            LinkListCardView(options)
        }

        override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel =
            viewModelProvider.create(LinkListCardViewModel::class, null)
    }
}
