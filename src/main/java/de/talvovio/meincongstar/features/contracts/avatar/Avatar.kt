package de.talvovio.meincongstar.features.contracts.avatar

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * The picture the user chose for the contract of a number: the image file named after the
 * number ([msisdn], unformatted), with its path and the time it was saved.
 */
data class Avatar(val msisdn: String, val path: String, val lastModified: Long) {

    /** The picture; null when the file cannot be read. */
    val bitmap: Bitmap?
        get() = BitmapFactory.decodeFile(path)
}
