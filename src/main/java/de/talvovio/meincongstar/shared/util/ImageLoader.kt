package de.talvovio.meincongstar.shared.util

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads the pictures of the older screens from the web.
 */
object ImageLoader {

    /**
     * Loads the picture at [url] into [target]; [view] is the view whose lifecycle the loading
     * follows.
     */
    @JvmStatic
    fun loadImage(view: ImageView, url: String, target: ImageView) {
        Glide.with(view).load(url).into(target)
    }
}
