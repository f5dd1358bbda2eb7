/*
 * Opens Link values either through UrlLauncher or by navigating to a full-screen web view route.
 * launchLinkInCustomTab first adds tracking parameters when the URL host matches the pattern. If
 * the link requires a web token, it then suspends while the repository turns that URL into a token
 * and launches the token instead. openLinkInWebView does not fetch a token; it passes the URL and
 * the requiresWebToken flag to the route in a Bundle.
 */
package de.talvovio.meincongstar.core.util.link

import android.content.Context
import android.net.Uri
import android.os.Bundle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.webtoken.WebTokenRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import javax.inject.Inject
import obfuscated.Link
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher

class LinkHelper @Inject constructor(
    val urlLauncher: UrlLauncher,
    val webTokenRepository: WebTokenRepository,
    val tracking: Tracking,
    val navController: NavController
) {

    suspend fun launchLinkInCustomTab(
        link: Link,
        context: Context,
        trackingEvent: UnknownLinkEvent?
    ) {
        // A link without a URL returns without launching anything, which also keeps the !! in
        // generateTrackingLink from failing on this path.
        link.url ?: return
        generateTrackingLink(link).let { url ->
            if (link.requiresWebToken) {
                // The launcher receives webToken.token rather than the tracking URL; the tracking
                // URL is only the input to generateWebToken.
                webTokenRepository.generateWebToken(url).let { webToken ->
                    urlLauncher.launch(context, webToken.token, trackingEvent)
                }
            } else {
                urlLauncher.launch(context, url, trackingEvent)
            }
        }
    }

    /**
     * @return the tracking link with a fallback to the unaltered link.
     */
    private fun generateTrackingLink(link: Link): String {
        // This fails with a NullPointerException when url is null, so callers must check url
        // first.
        return link.url!!.let {
            if (!Regex("(www\\.|)(mobilecarrier|staging|stagingdev|app-sim.stagingdev)\\.example").let { regex ->
                    Uri.parse(it).host?.let(regex::containsMatchIn) ?: false
                }) {
                // Only links to our own domains get tracking parameters.
                it
            } else {
                tracking.addTealiumParams(it)
            }
        }
    }

    fun openLinkInWebView(
        link: Link,
        closeWhenProcessIsFinished: Boolean = false,
        trackingEvent: UnknownLinkEvent? = null
    ) {
        val url = link.url
        // A null URL neither tracks nor navigates.
        if (url != null) {
            // The click is tracked here only when an event is given. The custom-tab path instead
            // hands its event to the launcher.
            if (trackingEvent != null) {
                tracking.trackWeblinkClick(trackingEvent)
            }
            val bundle = Bundle()
            bundle.putString("argument_web_view_url", url)
            bundle.putBoolean("argument_web_view_requires_web_token", link.requiresWebToken)
            bundle.putBoolean("argument_web_view_close_when_process_is_finished", closeWhenProcessIsFinished)
            navController.navigateToPath("full_screen_web_screen", bundle)
        }
    }
}
