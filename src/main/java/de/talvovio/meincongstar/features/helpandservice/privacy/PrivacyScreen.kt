/*
 * Hosts the privacy Compose view and turns PrivacyViewModel's nextAction values into navigation or
 * external URL launches. Data is reloaded on each resume. onCreate subscribes to nextAction for
 * the owner's lifecycle. Every handled action is then reset to Idle.
 */
package de.talvovio.meincongstar.features.helpandservice.privacy

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.shared.util.PermissionHelper
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import obfuscated.ScreenState
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner

class PrivacyScreen(
    arguments: Bundle
) : BaseScreen(arguments = arguments) {

    private val viewModel by viewModels<PrivacyViewModel>()

    @Inject
    lateinit var urlLauncher: UrlLauncher

    @Inject
    lateinit var permissionHelper: PermissionHelper

    override fun isBackNavigable(): Boolean {
        return false
    }

    /**
     * This runs on every resume, not just on first creation, so coming back from a launched URL
     * reloads the data.
     */
    override fun onResume() {
        viewModel.loadInitialData()
    }

    override fun onCreate(activity: ComponentActivity,owner: ScreenLifecycleOwner, state: ScreenState) {
        super.onCreate(activity, owner, state)

        // The observation is bound to owner, so actions are only handled while that lifecycle
        // allows it.
        viewModel.nextAction.observeWithLifecycle(owner, ::handleNextAction)
    }

    @Composable
    override fun Content() {
        PrivacyView(viewModel)
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(de.talvovio.penny.R.string.privacy_title)
        )
    }

    private fun handleNextAction(nextAction: PrivacyViewModel.NextAction) {
        when (nextAction) {
            PrivacyViewModel.NextAction.Idle -> Unit
            PrivacyViewModel.NextAction.Back -> handleBack()
            // The relative path "../.." goes up two levels from this screen's path, closing past
            // its parent.
            PrivacyViewModel.NextAction.Close -> navController.navigateToPath("../..")
            is PrivacyViewModel.NextAction.OpenUrl -> {
                // The privacy consent text is passed with the URL so the launcher can attach it to
                // the link event.
                val consent = getString(R.string.legal_privacy)
                val url = nextAction.url
                urlLauncher.launch(activity, url, UnknownLinkEvent(consent, listOf(url)))
            }
        }

        // Writing Idle after each action makes every action one-shot, so a later observation sees
        // Idle instead of repeating it.
        viewModel.nextAction.value = PrivacyViewModel.NextAction.Idle
    }
}
