package obfuscated

import android.app.Activity
import com.google.android.gms.auth.api.phone.SmsRetriever
import javax.inject.Inject

/**
 * Starts the SMS Retriever, which hands the next SMS addressed to this app to the SmsReceivers
 * registered for [SmsRetriever.SMS_RETRIEVED_ACTION] (for five minutes).
 */
class SmsRetrieval @Inject constructor() {
    fun startRetriever(activity: Activity) {
        SmsRetriever.getClient(activity).startSmsRetriever()
            .addOnFailureListener { AppLogger.warn(it, "SMS retriever could not be started") }
    }
}
