/*
 * Asks Firebase Dynamic Links to extract a link from an incoming intent and hands its Uri to a
 * callback. Resolution is asynchronous, so the handler runs later, when the task completes.
 */
package de.talvovio.meincongstar.core.util

import android.content.Intent
import android.net.Uri
import com.google.firebase.Firebase
import com.google.firebase.dynamiclinks.dynamicLinks
import obfuscated.AppLogger
import javax.inject.Singleton as AppSingleton
import obfuscated.DynamicLinkFailureListener
import javax.inject.Inject
import obfuscated.Repository

@Repository
@AppSingleton
class DynamicLinkResolver @Inject constructor() {

    companion object {
        fun resolveDynamicLink(intent: Intent?, linkHandler: (Uri) -> Unit) {
            Firebase.dynamicLinks.getDynamicLink(intent).addOnSuccessListener { pendingDynamicLinkData ->
                AppLogger.i("deep link resolved: ${pendingDynamicLinkData?.link}")

                // The handler is called only on success with a non-null link; failures go to
                // DynamicLinkFailureListener instead.
                pendingDynamicLinkData?.link?.let(linkHandler)
            }.addOnFailureListener(DynamicLinkFailureListener())
        }
    }
}
