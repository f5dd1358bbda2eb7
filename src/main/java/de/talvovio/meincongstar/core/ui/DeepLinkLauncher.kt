/*
 * Opens a URI by starting an explicit ACTION_VIEW intent aimed at the deep link activity, usable
 * wherever a (Uri) -> Unit is expected.
 */
package de.talvovio.meincongstar.core.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri

internal class DeepLinkLauncher(
    private val viewModel: MainActivityViewModel,
    private val activity: Activity,
) : (Uri) -> Unit {

    override fun invoke(uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri).apply {
            // With a Context argument, the package name comes from that activity, so the named
            // class must belong to the same app package.
            setClassName(activity, "de.talvovio.meincongstar.features.deeplink.DeepLinkActivity")
        })
    }
}
