/*
 * Shows the detail of one message-board message: onResume reloads it and records a view event, and
 * Content composes MessageBoardDetailView. onCreate subscribes to the view model's actionState.
 * Each action either opens a URL or pops the back stack, and is then reset to None.
 */
package de.talvovio.meincongstar.features.messageboard.detail

import android.content.Intent
import android.net.Uri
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

/**
 * Displays the details of a message from the message board.
 */
class MessageBoardDetailScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel by viewModels<MessageBoardDetailViewModel>()

    // Set once the detail view has been composed; every composition emits it.
    var contentComposed = false

    @Composable
    override fun TopBarView() {
        Toolbar(title = stringResource(R.string.empty))
    }

    @Composable
    override fun Content() {
        contentComposed = true
        MessageBoardDetailView(viewModel)
    }

    override fun onResume() {
        val model = viewModel

        // Runs on every resume, so returning to this screen refetches the message rather than
        // reusing what was shown before.
        model.loadMessageDetail()

        // Like the load above, this is sent on each resume, so one visit may log several view
        // events.
        tracking.trackViewEventWithParams(
            contentGroups = listOf("uebersicht", "Message Details"),
        )
    }

    override fun onCreate(
        componentActivity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(componentActivity, lifecycleOwner, screenState)

        val model = viewModel

        //handle view actions
        model.actionState.observeWithLifecycle(lifecycleOwner) { action ->
            when (action) {
                is MessageBoardDetailViewModel.ViewAction.HandleUrlAction -> {
                    // The explicit class name sends the URL to the app's own deep-link activity,
                    // not to whichever external app could handle it; Uri.parse does not validate
                    // the string.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(action.url)).apply {
                        setClassName(
                            activity,
                            "de.talvovio.meincongstar.features.deeplink.DeepLinkActivity"
                        )
                    }
                    activity.startActivity(intent)
                }

                // Leaves the detail screen by removing it from the navigation stack.
                MessageBoardDetailViewModel.ViewAction.Finish -> navController.popBackStack()
                // None is also the value written back after each action, so observing it does
                // nothing.
                MessageBoardDetailViewModel.ViewAction.None -> Unit
            }
            // Set back so a handled action is not handled again when it is observed anew.
            model.actionState.value = MessageBoardDetailViewModel.ViewAction.None
        }
    }

    companion object
}
