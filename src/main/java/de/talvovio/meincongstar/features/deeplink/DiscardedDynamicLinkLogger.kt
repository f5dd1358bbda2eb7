/*
 * Logs each discarded dynamic link URI, usable wherever a (Uri) -> Unit callback is expected.
 */
package de.talvovio.meincongstar.features.deeplink

import android.net.Uri
import obfuscated.AppLogger

internal object DiscardedDynamicLinkLogger : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        AppLogger.log("discarded dynamic link: $uri")
    }
}
