package de.talvovio.meincongstar.shared

import timber.log.Timber
import android.content.Context

import java.io.File
import java.io.FileOutputStream

/**
 * A file inside the app's cache directory.
 *
 * @constructor  Accepts the context and the file name.
 * @see  File
 * @see  Context
 */
class CacheFile(
        context: Context,
        name: String
) : File(context.getCacheDir(), name) {

    companion object {
        /**
         * File is Serializable, so a fixed UID keeps the serialized form of this subclass stable
         * across builds.
         */
        private const val serialVersionUID = 3_231_730_449_178_176_295L
    }

    //-----------------------------------------------------------------------------------------------//
    // Private
    //-----------------------------------------------------------------------------------------------//

    /*
     * Writes the bytes to this file and closes the stream.
     *
     * @param  bs  The bytes to write.
     */
    private fun writeBytes(bs: ByteArray) {
        // Opening without append truncates any previous content, so the file holds exactly the
        // given bytes; `use` closes the stream even if writing throws.
        FileOutputStream(this).use {
            it.write(bs)
            it.flush()
        }
    }

    /**
     * Saves the given bytes into this file, creating the file if it does not exist yet.
     *
     * @param   bs  The bytes to save.
     * @return  True, if the bytes were written to the file. Returns false if the file
     * could not be created or the given bytes were null.
     */
    fun save(bs: ByteArray?): Boolean {
        // Null bytes return false without touching the file.
        bs?.let {
            if (exists()) {
                writeBytes(it)
            } else {
                // Returns false if the file appeared after the exists() check, and the save then
                // reports failure.
                if (createNewFile()) {
                    writeBytes(it)
                } else {
                    Timber.i("unable to create file %s", toString())
                    return false
                }
            }
            return true
        }
        return false
    }
}
