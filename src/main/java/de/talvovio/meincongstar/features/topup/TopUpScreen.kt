/*
 * Shows the top-up view under a toolbar titled from a string resource, reports a tracking view
 * event on each resume, and reacts to one-shot effects from TopUpViewModel. Effects are observed
 * with the screen's lifecycle, handled, then reset to NoEffect.
 */
package de.talvovio.meincongstar.features.topup

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class TopUpScreen(
    arguments: Bundle,
) : BaseScreen(arguments) {

    private val viewModel: TopUpViewModel by viewModels()

    override fun onResume() {
        // The contract segment is added only when a route named contract is in the back stack.
        // With it, the event gets vertrag, guthaben-aufladen and uebersicht; without it, only the
        // last two.
        tracking.trackViewEventWithParams(
            listOfNotNull(
                "vertrag".takeIf {
                    navController.getCurrentBackStack()
                        .any { it.route == "contract" }
                },
                "guthaben-aufladen",
                "uebersicht"
            )
        )
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)

        viewModel.effect.observeWithLifecycle(lifecycleOwner) {
            // HideKeyboard ends the activity through finishActivity. NoEffect does nothing, so the
            // reset value below has no effect if it reaches this observer.
            when (it) {
                // Handling HideKeyboard hides the soft keyboard.
                TopUpViewModel.TopUpEffect.HideKeyboard -> finishActivity()
                TopUpViewModel.TopUpEffect.NoEffect -> Unit
            }
            // Reset so the same effect is handled only once
            viewModel.effect.value = TopUpViewModel.TopUpEffect.NoEffect
        }
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = resources.getString(R.string.topup_title),
        )
    }

    @Composable
    override fun Content() {
        TopUpView()
    }
}
