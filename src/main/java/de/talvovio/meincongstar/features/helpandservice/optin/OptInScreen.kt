/*
 * Shows the opt-in screen by inflating a data-bound layout and hosting it inside Compose, with
 * OptInViewModel as its state source. onCreate must run first, because it sets dataBinding, which
 * the toolbar and Content both read. onCreate also turns the view model's two events into
 * navigation. A finish event pops the back stack. A configure event can open the privacy path
 * instead.
 */
package de.talvovio.meincongstar.features.helpandservice.optin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.penny.R
import de.talvovio.meincongstar.databinding.OptInBinding
import de.talvovio.meincongstar.features.helpandservice.privacy.OptInViewModel
import obfuscated.ScreenState
import obfuscated.ScreenLifecycleOwner

class OptInScreen(
    arguments: Bundle
) : BaseScreen(arguments = arguments) {

    private val viewModel by viewModels<OptInViewModel>()

    override fun isBackNavigable(): Boolean {
        return false
    }

    override val toolbarTitle: String? get() = getString(R.string.opt_in_title)

    override val toolbar
        get() = dataBinding.toolbar

    /**
     * This is lateinit, so reading toolbar or calling Content before onCreate throws.
     */
    lateinit var dataBinding: OptInBinding

    /**
     * finishAffinity closes this activity and the activities under it in its task, so back leaves
     * the app flow entirely.
     */
    override fun handleBack() {
        activity.finishAffinity()
    }

    override fun onCreate(activity: ComponentActivity,owner: ScreenLifecycleOwner, state: ScreenState) {
        super.onCreate(activity, owner, state)

        dataBinding = OptInBinding.inflate(inflater).apply {
            // Giving the binding the owner lets LiveData expressions in the layout refresh only
            // while that owner is active.
            lifecycleOwner = owner
            viewModel = this@OptInScreen.viewModel
        }

        with(viewModel) {
            finishEvent.observe(owner) {
                navController.popBackStack()
            }
            configureEvent.observe(owner) { startWithPrivacy ->
                if (startWithPrivacy) {
                    navController.navigateToPath(
                        path = "privacy",
                        bundle = Bundle().apply { putBoolean("ShowFinishButton", true) }
                    )
                }
            }
        }
    }

    @Composable
    override fun Content() {
        LegacyView(view = dataBinding.root)
    }
}
