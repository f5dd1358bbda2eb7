/*
 * Confirms a multi-SIM termination. On creation the screen tracks a page view and starts watching
 * the view model's success flag, while Compose draws a titled toolbar and the confirmation view.
 * When the flag emits true, the screen shows a long success toast and navigates along a relative
 * path two levels up.
 */
package de.talvovio.meincongstar.features.simcard.manage

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class ConfirmMultiSimTerminationScreen(arguments: Bundle) : BaseScreen(arguments) {
    private val viewModel by viewModels<ConfirmMultiSimTerminationViewModel>()

    @Inject
    lateinit var talvovioToast: TalvovioToast

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        // The base screen's own creation runs first, before the tracking call and the observer
        // below.
        super.onCreate(activity, lifecycleOwner, screenState)

        // Tracked once per creation, not on each resume.
        tracking.trackViewEventWithParams(
            listOf(
                "vertrag",
                "sim-karten-und-esim",
                "sim-verwalten-multisim",
                "multisim-kuendigen"
            )
        )

        // The observer is tied to lifecycleOwner. False values are ignored, so only a true
        // emission triggers the toast and the navigation.
        viewModel.isSuccess.observeWithLifecycle(lifecycleOwner) { isSuccess ->
            if (isSuccess) {
                talvovioToast.show(activity, activity.getString(R.string.confirm_multisim_termination_success), Toast.LENGTH_LONG)
                navController.navigateToPath("../..")
            }
        }
    }

    @Composable
    override fun Content() {
        // The view also receives navController, so it can navigate without going through this
        // screen.
        ConfirmMultiSimTerminationView(navController, viewModel)
    }

    @Composable
    override fun TopBarView() {
        Toolbar(stringResource(R.string.confirm_multisim_termination_title))
    }

    companion object
}
