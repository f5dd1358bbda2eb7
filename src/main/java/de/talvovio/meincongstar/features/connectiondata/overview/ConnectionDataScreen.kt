package de.talvovio.meincongstar.features.connectiondata.overview

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.features.connectiondata.overview.ConnectionDataViewModel.ToastState.FailureToast
import de.talvovio.meincongstar.features.connectiondata.overview.ConnectionDataViewModel.ToastState.NoToast
import de.talvovio.penny.R
import obfuscated.TalvovioToast
import obfuscated.Injected
import obfuscated.ScreenLifecycle
import obfuscated.ScreenState

class ConnectionDataScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Injected
    lateinit var talvovioToast: TalvovioToast

    private val viewModel: ConnectionDataViewModel by viewModels()

    override fun onResume() {
        // This runs on every resume, not only on first creation, so the data is fetched again each
        // time the screen returns to the foreground.
        viewModel.fetchData()

        // The page is tracked as a path ordered from the broadest section to this screen.
        tracking.trackPage(listOf("vertrag", "rechnungen-und-evn", "Verbindungsdaten"))
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycle,
        screenState: ScreenState?
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)

        // Toasts are only observed while lifecycleOwner is active.
        viewModel.toastState.observeWithLifecycle(lifecycleOwner) {
            when (it) {
                is FailureToast -> {
                    talvovioToast.show(requireContext(), it.message, 1)
                    // Resetting to NoToast after showing means each failure is shown once, rather
                    // than again whenever the current state is delivered to the observer.
                    viewModel.toastState.value = NoToast
                }
                is NoToast -> {
                }
            }
        }
    }

    @Composable
    override fun ContentView() {
        ConnectionDataView()
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(R.string.connection_data_title),
            toolbarContentDescription = stringResource(R.string.connection_data_toolbar_content_description),
            actions = {
                SettingsLink(
                    onClick = {
                        viewModel.onEvent(ConnectionDataEvent.OnSettingsClick)
                    }
                )
            },
        )
    }
}
