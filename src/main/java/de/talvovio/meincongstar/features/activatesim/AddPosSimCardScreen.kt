/*
 * The AddPosSimCard screen shows a data-bound legacy layout backed by AddPosSimViewModel and
 * forwards the user to the web when the view model emits NavigateToWeb. Authenticated users
 * continue through webTokenGenerator, whose callback sets returnFromBrowser; the next onResume
 * then navigates to ../.. and clears the flag. Anonymous users get the URL opened by urlLauncher
 * and are sent to the login route.
 */
package de.talvovio.meincongstar.features.activatesim

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.WebTokenGenerator
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import javax.inject.Inject
import obfuscated.AddPosSimCardBinding
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher

class AddPosSimCardScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel by viewModels<AddPosSimViewModel>()

    private var returnFromBrowser = false

    @Inject
    lateinit var urlLauncher: UrlLauncher

    @Inject
    lateinit var webTokenGenerator: WebTokenGenerator

    private lateinit var dataBinding: AddPosSimCardBinding

    override val toolbar: Toolbar
        get() = dataBinding.addPosSimToolbar

    override val toolbarTitle: String
        get() = getString(R.string.add_pos_sim_card_title)

    /** This screen is never redirected to the login. */
    override fun isBackNavigable() = false

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            android.R.id.home -> {
                handleBack()
                true
            }
            else -> false
        }

    override fun onResume() {
        // The second tracking segment ends in eingeloggt or nicht-eingeloggt, chosen by the
        // authentication state at each resume.
        tracking.trackViewEventWithParams(
            listOf(
                "sim-aktivierung",
                "prepaid-legitimation-rufnummernmitnahme-${if (getBaseViewModel().authRepository.isAuthenticated()) "eingeloggt" else "nicht-eingeloggt"}"
            )
        )

        if (returnFromBrowser) {
            navController.navigateToPath("../..")
            // Clearing the flag after navigating keeps a later resume from navigating again.
            returnFromBrowser = false
        }
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)

        viewModel.state.observeWithLifecycle(lifecycleOwner) { event ->
            when (event) {
                is AddPosSimViewModel.UiState.Initial -> {
                    // ignore
                }
                is AddPosSimViewModel.UiState.NavigateToWeb -> {
                    event.url?.let { url ->
                        val urlEvent = UnknownLinkEvent(
                            getString(R.string.activate_prepaid_card),
                            listOf(url)
                        )

                        if (getBaseViewModel().authRepository.isAuthenticated()) {
                            webTokenGenerator.continueInWebCSC(lifecycleOwner, url, urlEvent) {
                                returnFromBrowser = true
                            }
                        } else {
                            // This path never sets returnFromBrowser, so onResume does not
                            // navigate back afterwards.
                            urlLauncher.launch(
                                activity,
                                url,
                                urlEvent
                            )

                            navController.navigateToPath("/login")
                        }
                    }
                }
            }

            // Resetting to Initial stops a new collector from replaying the last NavigateToWeb. It
            // also lets a repeat click on the same button emit again, since a StateFlow drops a
            // value equal to its current one.
            viewModel.state.value = AddPosSimViewModel.UiState.Initial
        }

        // toolbar and Content read the lateinit dataBinding, so they fail if used before onCreate
        // has run.
        dataBinding = AddPosSimCardBinding.inflate(inflater, null, false)
        dataBinding.lifecycleOwner = lifecycleOwner
        dataBinding.model = viewModel
    }

    @Composable
    override fun Content() {
        LegacyView(dataBinding.root)
    }

    companion object
}
