// Stand-in for the SMS Retriever API of play-services-auth-api-phone, which no registry serves:
// the names the app uses (the broadcast action, its permission and extras, the client). This device
// has no Play services, so a started retriever succeeds and no SMS ever arrives by itself; a test
// can send the SMS_RETRIEVED_ACTION broadcast with the extras itself.
package com.google.android.gms.auth.api.phone

import android.content.Context

object SmsRetriever {
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
    const val EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS"

    @JvmStatic
    fun getClient(context: Context): SmsRetrieverClient = SmsRetrieverClient(context)
}
