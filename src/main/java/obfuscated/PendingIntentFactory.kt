package obfuscated

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Makes the pending intents a home-screen widget opens: each one gets its own request code, so a
 * later one does not replace the intent of another widget.
 */
class PendingIntentFactory(val context: Context) {
    private var requestCode = 0

    fun create(intent: Intent): PendingIntent =
        PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
