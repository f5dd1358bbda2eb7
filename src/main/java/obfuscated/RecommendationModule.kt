package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.injection.Provides
import de.talvovio.meincongstar.features.recommend.card.RecommendationCardView
import de.talvovio.meincongstar.features.recommend.card.RecommendationCardViewModel
import de.talvovio.penny.R

/**
 * What the recommendation feature adds to the application scope: its dashboard card, merged into
 * the set of dashboard components.
 */
class RecommendationModule {

    @Provides
    fun provideRecommendationCard(resources: Resources): Set<@JvmSuppressWildcards DashboardComponent> =
        setOf(RecommendationCardComponent(resources))

    /** The recommend-a-friend card, across both columns; shown for contracts that offer the programme. */
    private class RecommendationCardComponent(resources: Resources) : DashboardComponent {

        override val description = ComponentDescription(
            "recommendation",
            3.0,
            2,
            ComponentCategory(resources.getString(R.string.dashboard_component_category_recommendation))
        )

        @Composable
        override fun Content(options: DisplayOptions) {
            RecommendationCardView(options)
        }

        override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel =
            viewModelProvider.create(RecommendationCardViewModel::class, null)
    }
}
