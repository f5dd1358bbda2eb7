/*
 * Shows the list of SIM cards and eSIMs, with SimCardListView drawing the content from a shared
 * view model and a toolbar carrying the title. The view model also emits navigation actions, which
 * onCreate subscribes to after calling super. Each action becomes a route change: back pops the
 * stack, while book and manage push a route with arguments copied into a bundle. On each resume
 * the screen logs a view event and asks the view model to refresh.
 */
package de.talvovio.meincongstar.features.simcard.overviewlist

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R
import obfuscated.NavigationCommand
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class SimCardListScreen(
    arguments: Bundle
) : BaseScreen(arguments) {

    /**
     * The same instance backs both the navigation observer and the composed content.
     */
    private val viewModel: SimCardListViewModel by viewModels()

    override fun onResume() {
        tracking.trackViewEventWithParams(
            listOf("vertrag", "SIM-Karten und eSIM")
        )
        viewModel.refresh()
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)

        // The observer is tied to viewLifecycleOwner, so it stops delivering actions when that
        // owner ends.
        viewModel.navigationAction.observe(viewLifecycleOwner) { action ->
            when (action) {
                SimCardListViewModel.NavigationAction.NavigateBack -> {
                    navController.popBackStack()
                }

                is SimCardListViewModel.NavigationAction.BookSimCard -> {
                    // The book route receives the product name and option only through these
                    // bundle keys.
                    val arguments = Bundle().apply {
                        putString("argument book simcard product name", action.productName)
                        putString("argument book simcard over option", action.overOption)
                    }
                    navController.navigateToPath("book_sim_card", arguments)
                }

                is SimCardListViewModel.NavigationAction.ManageSimCard -> {
                    val arguments = Bundle().apply {
                        putParcelable("argument manage sim card sim card", action.simCard)
                        putString("argument manage sim card product name", action.productName)
                        putString("DeepLinkWebTarget", action.deepLinkWebTarget)
                    }
                    navController.navigateToPath("manage_sim_card", arguments)
                    // This runs only when the action sets removeFromBackStack, and only after the
                    // manage route has been pushed.
                    if (action.removeFromBackStack) navController.navigate(NavigationCommand(backStackEntry))
                }

            }
        }
    }

    @Composable
    override fun Content() {
        SimCardListView(viewModel)
    }

    @Composable
    override fun TopBarView() {
        Toolbar(R.string.sim_card_title)
    }
}
