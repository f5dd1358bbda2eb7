/*
 * Bills screen: shows a titled toolbar above BillsView, which is bound to the shared view model.
 * In onCreate it subscribes to the view model's events and routes each one to back navigation or a
 * long toast. On every resume it logs a view event, then either fetches data or, when offline,
 * emits an error event that goes through that same toast path.
 */
package de.talvovio.meincongstar.features.bills

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.emitInScope
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class BillsScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel by viewModels<BillsViewModel>()

    @Inject
    lateinit var talvovioToast: TalvovioToast

    override fun onCreate(
        activity: ComponentActivity,
        owner: ScreenLifecycleOwner,
        screenState: ScreenState,
    ) {
        super.onCreate(activity, owner, screenState)

        // Every event emitted by the view model reaches handleAction through this subscription,
        // including the offline error emitted in onResume.
        viewModel.events.observeWithLifecycle(owner) {
            handleAction(it)
        }
    }

    private fun handleAction(action: BillsViewModel.UiEvent) {
        when (action) {
            is BillsViewModel.UiEvent.Finish -> navController.popBackStack()
            is BillsViewModel.UiEvent.ShowErrorToast -> {
                talvovioToast.show(
                    activity,
                    getFormattedString(
                        action.textResId,
                        *action.arguments.toTypedArray()
                    ),
                    Toast.LENGTH_LONG
                )
            }
        }
    }

    @Composable
    override fun TopBarView() {
        Toolbar(R.string.bills_title)
    }

    @Composable
    override fun Content() {
        BillsView(viewModel = viewModel)
    }

    override fun onResume() {
        // This runs on every resume, not only the first display, so returning to the screen logs
        // the view again.
        viewModel.tracking.trackViewEventWithParams(listOf("vertrag", "rechnungen-und-evn", "rechnungen"))
        // Connectivity is read once per resume, so going online later does not trigger a fetch
        // until the next resume.
        if (viewModel.mobileConnection.isOnline.value) {
            viewModel.fetchData()
        } else {
            viewModel.events.emitInScope(
                viewModel.viewModelScope,
                BillsViewModel.UiEvent.ShowErrorToast(R.string.no_internet_connection)
            )
        }
    }
}
