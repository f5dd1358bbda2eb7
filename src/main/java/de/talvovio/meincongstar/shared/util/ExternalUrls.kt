package de.talvovio.meincongstar.shared.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Opens web pages and store pages outside the app (in the browser or the app that handles the
 * link).
 */
@Singleton
class ExternalUrls @Inject constructor(private val toast: TalvovioToast) {

    /**
     * Opens [url] in the app that handles it. When no app can, [message] (e.g. "no store app
     * installed") is shown instead, if given.
     */
    @JvmOverloads
    fun openUrl(context: Context, url: String, message: String? = null) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: ActivityNotFoundException) {
            message?.let { toast.show(context, it) }
        }
    }
}
