/*
 * Background worker that refreshes the win-back info. doWork resolves WinBackRepository through
 * inject() and calls getWinBack with the header from cacheControlHeader(0), then reports success
 * or failure to WorkManager. getForegroundInfo supplies the notification WorkManager needs if the
 * work runs in the foreground, and creates its low-importance channel first.
 */
package de.talvovio.meincongstar.core.models.winback

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import de.talvovio.injection.inject
import de.talvovio.meincongstar.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import obfuscated.cacheControlHeader

class LoadWinBackInfoWork(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.Main.immediate) {
        val winBackRepository: WinBackRepository = inject()
        // Any exception from the fetch ends the run with Result.failure(), and the value returned
        // by getWinBack is discarded.
        try {
            val parameter = cacheControlHeader(0)
            winBackRepository.getWinBack(parameter)
        } catch (e: Exception) {
            return@withContext Result.failure()
        }
        Result.success()
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val channel = NotificationChannelCompat.Builder(
            "load_winback_info_worker_notification_id",
            NotificationManagerCompat.IMPORTANCE_LOW
        ).build()
        // The channel is created before the notification that names it, because from Android 8 on
        // a notification needs an existing channel; creating a channel that already exists with
        // this id changes nothing.
        NotificationManagerCompat.from(applicationContext).createNotificationChannel(channel)
        return ForegroundInfo(
            123,
            NotificationCompat.Builder(applicationContext, "load_winback_info_worker_notification_id")
                .setSmallIcon(IconCompat.createWithResource(applicationContext, R.drawable.notification_icon))
                .build()
        )
    }

    companion object
}
