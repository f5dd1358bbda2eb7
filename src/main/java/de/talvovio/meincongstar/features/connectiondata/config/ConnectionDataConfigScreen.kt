/*
 * Shows the connection data settings screen. It reports a page view to tracking on every resume,
 * shows the settings view and a toolbar, and sends the toolbar's up action to the view model. It
 * listens to the view model's finish events while the lifecycle owner is active. On a Finish event
 * it may first jump back to the overview route, and then it calls navigate().
 */
package de.talvovio.meincongstar.features.connectiondata.config

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner
import obfuscated.NavDirections
import obfuscated.ScreenState

class ConnectionDataConfigScreen(arguments: Bundle) : BaseScreen(arguments) {

    /**
     * Lateinit field that is filled in by injection. Reading it before injection has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var toast: TalvovioToast

    val viewModel by viewModels<ConnectionDataConfigViewModel>()

    override fun onResume() {
        tracking.trackViewEventWithParams(
            listOf("vertrag", "rechnungen-und-evn", "Einstellungen Verbindungsdaten")
        )
    }

    /**
     * super.onCreate runs first, so the base screen is set up before the observer is attached.
     */
    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)
        // Events that are not Finish are ignored.
        viewModel.finishEvents.observeWithLifecycle(lifecycleOwner) {
            if (it is ConnectionDataConfigViewModel.ViewModelEvent.Finish) {
                // If the back stack holds [connection_data, connection_data_config], find returns
                // the first connection_data entry and the screen navigates to it. If no such entry
                // exists, nothing happens here.
                if (it.popOverviewScreen) {
                    // Return to the overview screen if it is still on the back stack
                    navController.getCurrentBackStack().find { screen ->
                        screen.route.equals("connection_data")
                    }?.let { screen ->
                        navController.navigate(NavDirections(screen))
                    }
                }
                // Runs for every Finish event, whether or not the overview entry was found.
                navigate()
            }
        }
    }

    @Composable
    override fun Content() {
        ConnectionDataConfigView()
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(R.string.connection_data_title_settings),
            upNavigationHandler = { viewModel.onEvent(ConnectionDataConfigEvent.NavigateUp) },
            titleContentDescription = stringResource(R.string.connection_data_config_toolbar_content_description)
        )
    }
}
