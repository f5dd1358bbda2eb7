/*
 * Hosts the postbox message detail view. It reloads the view model's data on every resume and
 * turns the view model's one-shot effects into a back navigation or a long toast. Effects are
 * observed from onCreate, handled, and then reset to None.
 */
package de.talvovio.meincongstar.features.postbox.detail

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import javax.inject.Inject
import de.talvovio.meincongstar.shared.util.TalvovioToast
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class PostBoxDetailScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel: PostBoxDetailViewModel by viewModels()

    @Inject
    lateinit var talvovioToast: TalvovioToast

    override fun onResume() {
        // Refreshing in onResume rather than onCreate fetches the message again each time the
        // screen comes back. The detail view event is tracked at the same time.
        viewModel.refreshData()
        tracking.trackViewEventWithParams(listOf("postbox", "ansicht-detail"))
    }

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)
        // Observation is bound to the screen's lifecycleOwner passed in here.
        viewModel.effect.observeWithLifecycle(lifecycleOwner) {
            handleNextAction(it)
        }
    }

    @Composable
    override fun Content() {
        PostBoxDetailView(viewModel)
    }

    @Composable
    override fun TopBarView() {
        Toolbar(R.string.postbox_title)
    }

    private fun handleNextAction(action: PostBoxDetailViewModel.Effect) {
        // Finish navigates back and None is ignored. A ShowError without text shows the generic
        // attachment error string instead.
        when (action) {
            PostBoxDetailViewModel.Effect.Finish -> handleBack()
            PostBoxDetailViewModel.Effect.None -> Unit
            is PostBoxDetailViewModel.Effect.ShowError -> talvovioToast.show(
                activity,
                action.error ?: getString(R.string.postbox_attachment_error),
                Toast.LENGTH_LONG,
            )
        }
        // Resetting to None marks the effect as consumed. Without this reset, a Finish or
        // ShowError still held in effect could be acted on again.
        viewModel.effect.value = PostBoxDetailViewModel.Effect.None
    }
}
