package de.talvovio.meincongstar.features.topup

import android.os.Bundle
import android.view.MenuItem

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R

import obfuscated.ExternalLinkConfig
import obfuscated.Inject
import obfuscated.UrlLauncher

class ComfortTopUpScreen(
    args: Bundle?,
    withoutTopBar: Boolean,
    titleRes: Int,
) : BaseScreen(args, withoutTopBar, titleRes) {

    @Inject
    lateinit var urlLauncher: UrlLauncher

    /**
     * Any selected menu item navigates back; returning true marks the event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        navigateBack()
        return true
    }

    /**
     * Reports the tracking path each time the screen resumes, not just when it is first created.
     */
    override fun onResume() {
        tracking.trackScreen(
            listOf(
                "vertrag",
                "guthaben-aufladen",
                "komfort-aufladung",
            ),
        )
    }

    @Composable
    override fun ContentView() {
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
     * The same URL is passed as the only entry in the link list, with the browser button label the
     * view also shows.
     */
    private fun openComfortTopUpUrl() {
        val url = getString2(R.string.topup_comfort_url)
        urlLauncher.open(
            activity,
            url,
            ExternalLinkConfig(getString2(R.string.comfort_topup_open_browser_button), listOf(url)),
        )
    }
}
