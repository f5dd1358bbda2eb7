// Stand-in for the SMS Retriever client of play-services-auth-api-phone (see SmsRetriever.kt):
// starting the retriever always succeeds.
package com.google.android.gms.auth.api.phone

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class SmsRetrieverClient internal constructor(private val context: Context) {
    fun startSmsRetriever(): Task<Void?> = Tasks.forResult(null)
}
