// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), which no
// registry serves. There is no link service to ask, so no intent resolves to a dynamic link.
package com.google.firebase.dynamiclinks

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

abstract class FirebaseDynamicLinks {

    abstract fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?>

    companion object {
        private val sharedInstance: FirebaseDynamicLinks by lazy {
            object : FirebaseDynamicLinks() {
                override fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> = Tasks.forResult(null)
            }
        }

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = sharedInstance
    }
}

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()
