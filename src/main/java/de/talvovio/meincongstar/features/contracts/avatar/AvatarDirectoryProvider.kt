package de.talvovio.meincongstar.features.contracts.avatar

import android.content.Context
import java.io.File
import javax.inject.Inject

/**
 * Where the contract pictures are stored: one folder holds the picture of each number, another
 * the last pictures the user took or picked, offered again when choosing one.
 */
class AvatarDirectoryProvider @Inject constructor(private val context: Context) {

    fun getAvatarDirectory(): File = directory("avatars")

    fun getUserAvatarDirectory(): File = directory("user_avatars")

    private fun directory(name: String): File = File(context.filesDir, name).apply { mkdirs() }
}
