/*
 * Downloads an image through Glide and returns it as a Drawable. It blocks on Glide's future off
 * the caller's thread. When only one size is given, it rescales afterwards.
 */
package de.talvovio.meincongstar.core.util

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import de.talvovio.injection.inject

object ImageLoaderUtil {
    suspend fun loadImageFromUrl(
        url: String,
        width: Int? = null,
        height: Int? = null
    ): Drawable {
        // The injected Application serves as Glide's context and supplies resources for the
        // rescaled BitmapDrawable.
        val application: Application = inject()
        // get() blocks until Glide finishes, and a failed load throws out of this call. The work
        // is therefore moved to AppDispatchers.Default rather than the caller's thread.
        return withContext(AppDispatchers.Default) {
            AppLogger.i("Trying to download image from $url")
            val requestBuilder = Glide.with(application).asDrawable().load(url)
            var downloadedDrawable: Drawable
            // When both sizes are given, Glide loads at that size directly, with no extra bitmap
            // step.
            if (width != null && height != null) {
                requestBuilder.submit(width, height).get().let {
                    downloadedDrawable = it
                }
            } else {
                requestBuilder.submit().get().let {
                    downloadedDrawable = it
                }
                // one of the two values was set, so the image is resized using the intrinsic size for the value that was not set
                if (width != null || height != null) {
                    // The missing side takes the intrinsic size, and the aspect ratio is not kept.
                    // For example, width 100 with no height on a 400x300 image gives a 100x300
                    // bitmap.
                    val targetWidth = width ?: downloadedDrawable.intrinsicWidth
                    val targetHeight = height ?: downloadedDrawable.intrinsicHeight
                    val bitmap = downloadedDrawable.toBitmap(targetWidth, targetHeight)
                    downloadedDrawable = BitmapDrawable(application.resources, bitmap)
                }
            }
            AppLogger.i("Successfully downloaded image from $url")
            downloadedDrawable
        }
    }
}
