/*
 * Hosts the post box list by creating the view model, reloading its data and logging a view event
 * on each resume, and drawing the list under a toolbar with up navigation. Navigation requests
 * held in the view model's navigation value are observed for the screen's lifecycle and handled
 * here. Each request either opens the detail route or pops the back stack, and then the value is
 * reset to Idle so a handled action does not stay as the current value.
 */
package de.talvovio.meincongstar.features.postbox.list

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class PostBoxListScreen(arguments: Bundle) : BaseScreen(arguments, false) {

    private val viewModel: PostBoxListViewModel by viewModels()

    override fun onResume() {
        viewModel.refreshData()
        tracking.trackViewEventWithParams(listOf("postbox"))
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)
        viewModel.navigation.observeWithLifecycle(lifecycleOwner, ::handleAction)
    }

    @Composable
    override fun Content() {
        PostBoxListView(viewModel = viewModel)
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(id = R.string.postbox_title),
            upNavigationHandler = { handleBack() },
        )
    }

    private fun handleAction(action: PostBoxListViewModel.NextAction) {
        when (action) {
            is PostBoxListViewModel.NextAction.NavigateToDetails -> navController.navigateToPath(
                "postbox_detail",
                Bundle().apply { putString("argument message id", action.messageId) }
            )
            PostBoxListViewModel.NextAction.Dismissed -> {
                navController.popBackStack()
            }
            // Idle is the value written back below, so receiving it needs no navigation.
            PostBoxListViewModel.NextAction.Idle -> {
                // Do nothing
            }
        }
        viewModel.navigation.value = PostBoxListViewModel.NextAction.Idle
    }
}
