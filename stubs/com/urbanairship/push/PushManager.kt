// Stand-in for the Airship SDK's push manager (com.urbanairship.android), which no registry
// serves: the user's notification switch and the push listeners. There is no push server: a push
// is handed to [deliver] (the start and the tests do that); it is posted as a notification while
// the user allows notifications and push is enabled, and tapping it opens its deep link.
package com.urbanairship.push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.PrivacyManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class PushManager internal constructor(
    private val application: Application,
    private val privacyManager: PrivacyManager,
    private val options: AirshipConfigOptions,
) {

    @Volatile
    var userNotificationsEnabled: Boolean = false

    private val pushListeners = CopyOnWriteArrayList<PushListener>()

    private val ids = AtomicInteger()

    fun addPushListener(listener: PushListener) {
        pushListeners.add(listener)
    }

    /** A push arrives with the text [alert] and, if any, the app's [deepLink] to open on a tap. */
    fun deliver(alert: String, deepLink: String?) {
        val extras = Bundle().apply {
            putString(PushMessage.EXTRA_ALERT, alert)
            deepLink?.let { putString(PushMessage.EXTRA_ACTIONS, "{\"^d\":\"$it\"}") }
        }
        val posted = userNotificationsEnabled && privacyManager.isEnabled(PrivacyManager.Feature.PUSH)
        if (posted) post(alert, deepLink)
        pushListeners.forEach { it.onPushReceived(PushMessage(extras), posted) }
    }

    private fun post(alert: String, deepLink: String?) {
        val manager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Benachrichtigungen", NotificationManager.IMPORTANCE_DEFAULT))
        val open = deepLink?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)).setPackage(application.packageName) }
            ?: application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val id = ids.incrementAndGet()
        val notification = NotificationCompat.Builder(application, CHANNEL)
            .setSmallIcon(options.notificationIcon)
            .setContentText(alert)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(application, id, open, PendingIntent.FLAG_IMMUTABLE))
            .build()
        manager.notify(id, notification)
    }

    private companion object {
        const val CHANNEL = "com.urbanairship.default"
    }
}
