/*
 * Shows the screen for choosing from the available data passes, rendering a header composable in
 * the top bar and a separate body composable. onCreate first subscribes to the view model's view
 * actions and only then asks it to load data. A ShowToast action resets the shared value to Reset
 * before displaying anything, so a value delivered again shows nothing.
 */
package de.talvovio.meincongstar.features.datapasses.overview

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class ChooseFromAvailableDataPassesScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    internal lateinit var talvovioToast: TalvovioToast

    private val viewModel: ChooseFromAvailableDataPassesViewModel by viewModels()

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)

        viewModel.viewAction.observeWithLifecycle(lifecycleOwner) { nextViewAction ->

            when (nextViewAction) {
                is ChooseFromAvailableDataPassesViewModel.ViewAction.ShowToast -> {
                    // reset first so the toast is shown only once
                    viewModel.viewAction.value = ChooseFromAvailableDataPassesViewModel.ViewAction.Reset
                    // The message comes as a string resource id and is turned into text here
                    // through the screen's getString, then shown for the long duration.
                    talvovioToast.show(activity, getString(nextViewAction.messageId), Toast.LENGTH_LONG)
                }
                ChooseFromAvailableDataPassesViewModel.ViewAction.Reset -> {
                    // no-op
                }
            }

        }

        // Loading runs on every onCreate, after the observer above is attached.
        viewModel.loadData()
    }

    @Composable
    override fun TopBarView() {
        ChooseFromAvailableDataPassesHeader()
    }

    @Composable
    override fun Content() {
        ChooseFromAvailableDataPassesView()
    }

}
