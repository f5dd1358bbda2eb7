/*
 * Screen for connection data that refreshes its data and logs a tracking view event on every
 * resume. On create, it observes the view model's toast state, shows a failure toast and then
 * resets the state. Rendering goes to ConnectionDataView and the toolbar, whose settings action is
 * sent to the view model as an event.
 */
package de.talvovio.meincongstar.features.connectiondata.overview

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.features.connectiondata.overview.ConnectionDataViewModel.ToastState.ShowFailureToast
import de.talvovio.meincongstar.features.connectiondata.overview.ConnectionDataViewModel.ToastState.None
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class ConnectionDataScreen(arguments: Bundle) : BaseScreen(arguments) {

    /**
     * Being lateinit, reading this before injection throws, so it must be set before the toast
     * observer first runs.
     */
    @Inject
    lateinit var talvovioToast: TalvovioToast

    private val viewModel: ConnectionDataViewModel by viewModels()

    override fun onResume() {
        // Runs on each resume, not only the first, so data is fetched again whenever the screen
        // returns to the foreground.
        viewModel.fetchData()

        tracking.trackViewEventWithParams(listOf("vertrag", "rechnungen-und-evn", "Verbindungsdaten"))
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)

        viewModel.toastState.observeWithLifecycle(lifecycleOwner) {
            when (it) {
                is ShowFailureToast -> {
                    talvovioToast.show(activity, it.message, 1)
                    // Setting the state back to None treats the failure as consumed, so the same
                    // message does not stay pending in state.
                    viewModel.toastState.value = None
                }
                is None -> {
                }
            }
        }
    }

    @Composable
    override fun Content() {
        ConnectionDataView()
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(R.string.connection_data_title),
            titleContentDescription = stringResource(R.string.connection_data_toolbar_content_description),
            actions = {
                SettingsLink(
                    onClick = {
                        viewModel.onEvent(OverviewEvent.OnSettingsClick)
                    }
                )
            },
        )
    }
}
