/*
 * A screen that shows ComfortTopUpView and reports a view event each time it resumes. Content
 * passes openComfortTopUpUrl as the view's onNext callback. That callback opens an external top-up
 * URL through the injected urlLauncher.
 */
package de.talvovio.meincongstar.features.topup

import android.os.Bundle
import android.view.MenuItem

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R

import javax.inject.Inject
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher

class ComfortTopUpScreen(
    args: Bundle,
) : BaseScreen(args) {

    @Inject
    lateinit var urlLauncher: UrlLauncher

    /**
     * Every menu item pops the back stack, not only the home button, and the item is always
     * reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        navController.popBackStack()
        return true
    }

    /**
     * Sends a three-part view path on every resume, so coming back from the browser counts as a
     * new view.
     */
    override fun onResume() {
        tracking.trackViewEventWithParams(
            listOf(
                "vertrag",
                "guthaben-aufladen",
                "komfort-aufladung",
            ),
        )
    }

    @Composable
    override fun Content() {
        ComfortTopUpView(
            onNext = ::openComfortTopUpUrl,
        )
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(R.string.comfort_topup_title),
        )
    }

    /**
     * The same URL is handed to the launcher and placed in the UnknownLinkEvent list. The event is
     * labelled with the same string the view's continue button shows.
     */
    private fun openComfortTopUpUrl() {
        val url = getString(R.string.topup_comfort_url)
        urlLauncher.launch(
            activity,
            url,
            UnknownLinkEvent(getString(R.string.comfort_topup_open_browser_button), listOf(url)),
        )
    }
}
