package obfuscated

import android.content.Context
import java.io.File
import java.io.FileFilter
import javax.inject.Inject

/**
 * The app's files in the cache directory: downloaded documents and pictures.
 */
class FileCacheManager @Inject constructor(
    val context: Context,
) {
    companion object {
        /** Everything except the HTTP cache, whose entries WipeDataModel clears itself. */
        val defaultFilter = FileFilter { it.name != "http" }

        /** Deletes the files and folders in [directory] that pass [filter]. */
        fun clearDirectory(directory: File, filter: FileFilter) {
            directory.listFiles(filter)?.forEach { it.deleteRecursively() }
        }
    }
}
