/*
 * Manages avatar images kept as PNG files: one per MSISDN in the avatar directory, up to three
 * recent copies in a user directory, plus preset images read from assets. A behavior subject holds
 * the current list of per-MSISDN avatars. It is filled at construction and re-emitted after each
 * save, and observers map it to the entry for their MSISDN. Saving from a URI decodes the image
 * and applies its EXIF rotation, then hands off to the scaled save. The scaled save writes the
 * MSISDN file, refreshes the subject, then stores an evicting user copy, all on the IO scheduler.
 */
package de.talvovio.meincongstar.features.contracts.avatar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.main.mars.MSISDN
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Comparator
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import rx.Completable
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers
import androidx.exifinterface.media.ExifInterface
import rx.subjects.BehaviorSubject as b

@ApplicationScope
@Singleton
class AvatarModel @Inject constructor(
        private val context: Context,
        private val avatarDirectoryProvider: AvatarDirectoryProvider) {

    /**
     * A behavior subject replays its latest list, so a new observer gets the current avatars at
     * once.
     */
    private val avatarsSubject: b<List<Avatar>> = b.create()

    init {
        refreshAvatars()
    }

    private fun getAvailableAvatars(): List<Avatar> {
        val avatarDirectory = avatarDirectoryProvider.getAvatarDirectory()
        // A null listing, which happens when the directory is missing or unreadable, yields an
        // empty list.
        return avatarDirectory.list()?.asSequence()?.map { File(avatarDirectory, it) }?.filter { it.exists() }
                ?.map { Avatar(it.nameWithoutExtension, it.absolutePath, it.lastModified()) }?.toList() ?: emptyList()
    }

    @Throws(IOException::class)
    private fun getAvatarPresetsFromAssets(): List<Bitmap> {
        // Assets that fail to open are skipped, streams that decode to null are dropped, and each
        // stream is closed by use.
        return context.assets.list("avatar_presets")?.asSequence()?.mapNotNull {
            try {
                context.assets.open("avatar_presets/$it")
            } catch (e: IOException) {
                null
            }
        }?.mapNotNull { stream -> stream.use { BitmapFactory.decodeStream(it) } }?.toList() ?: emptyList()
    }

    private fun getUserAvatars(): List<Bitmap> {
        val avatarDirectory = avatarDirectoryProvider.getUserAvatarDirectory()
        return avatarDirectory.list()
                ?.map { File(avatarDirectory, it) }
                ?.filter { it.exists() }
                ?.sortedWith(NewestFirstComparator.newestFirst)
                ?.map { BitmapFactory.decodeFile(it.absolutePath) } ?: emptyList()
    }

    private fun refreshAvatars() {
        avatarsSubject.onNext(getAvailableAvatars())
    }

    @Throws(IOException::class)
    fun getAvatarBitmaps(): List<Bitmap> = getUserAvatars() + getAvatarPresetsFromAssets()

    fun observeAvatar(msisdn: MSISDN): Observable<Avatar?> {
        // distinctUntilChanged drops an emission when the found avatar equals the previous one, so
        // refreshes for other numbers cause no repeat.
        return this.avatarsSubject.map(MsisdnAvatarFinder(msisdn)).distinctUntilChanged()
    }

    fun saveScaledAvatar(image: Bitmap, size: Int, msisdn: MSISDN): Completable {
        return Completable.fromAction {
            // Taking the larger factor makes the shorter side equal size, e.g. 400x200 with size
            // 100 gives scale 0.5 and a 200x100 bitmap.
            val scale = max(size / image.width.toFloat(), size / image.height.toFloat())

            val scaledWidth = (image.width * scale).toInt()
            val scaledHeight = (image.height * scale).toInt()
            val scaledBitmap = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true)

            // The file is named after the MSISDN, so a new save overwrites that number's earlier
            // avatar.
            writePngFile(avatarDirectoryProvider.getAvatarDirectory(), scaledBitmap, msisdn.toString())

            // The refresh follows the write so observers see the new file, and it comes before the
            // user copy is written.
            refreshAvatars()

            saveAvatarWithEviction(scaledBitmap)
        }.subscribeOn(Schedulers.io())
    }

    // Keeps at most three user avatars; once full, the oldest file is overwritten.
    private fun saveAvatarWithEviction(image: Bitmap) {
        val userDirectory = avatarDirectoryProvider.getUserAvatarDirectory()
        val fileNames = userDirectory.list() ?: arrayOf()
        val numAvatars = fileNames.size

        // While fewer than three files exist, names run 1, 2, 3, e.g. two files lead to 3.png.
        if (numAvatars < 3) {
            writePngFile(userDirectory, image, (numAvatars + 1).toString())
        } else {
            // requireNotNull throws if every listed file vanished before the check. The oldest
            // file by modification time is overwritten and then becomes the newest.
            val oldestAvatarFileName = requireNotNull(fileNames.map { File(userDirectory, it) }
                    .filter { it.exists() }
                    .minByOrNull { it.lastModified() }?.nameWithoutExtension)

            writePngFile(userDirectory, image, oldestAvatarFileName)
        }
    }

    private fun writePngFile(directory: File, image: Bitmap, name: String) {
        val file = File(directory, "${name}.png")
        if (!file.exists()) {
            file.createNewFile()
        }
        // FileOutputStream truncates any existing content, and PNG is lossless, so the quality
        // value has no effect.
        val outputStream = FileOutputStream(file)
        image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        outputStream.flush()
        outputStream.close()
    }

    fun saveAvatarFromUri(uri: Uri, size: Int, msisdn: MSISDN): Completable {
        return Completable.fromAction {
            val inputStream1 = context.contentResolver.openInputStream(uri)
            val image = inputStream1?.use { BitmapFactory.decodeStream(it) }

            // A second stream is opened because decoding consumed the first. A null stream leaves
            // rotation at 0.
            val inputStream2 = context.contentResolver.openInputStream(uri)
            val rotation = inputStream2?.use {
                ExifInterface(it).rotationDegrees
            } ?: 0

            // If decoding failed, the action completes without saving anything.
            if (image != null) {
                val matrix = Matrix()
                if (rotation != 0) {
                    matrix.setRotate(rotation.toFloat())
                }

                val bitmap = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)

                // await blocks this IO thread until the nested save finishes, so its errors
                // surface through this Completable.
                this.saveScaledAvatar(bitmap, size, msisdn).await()
            }
        }.subscribeOn(Schedulers.io())
    }

    // Sorts files by last modification time, newest first.
    private class NewestFirstComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            // The arguments are swapped so the later timestamp sorts first, e.g. times 5 and 9
            // order the 9 file ahead.
            val l1 = o2.lastModified()
            val l2 = o1.lastModified()
            return if (l1 < l2) -1 else if (l1 == l2) 0 else 1
        }

        companion object {
            val newestFirst: NewestFirstComparator = NewestFirstComparator()
        }
    }

    private class MsisdnAvatarFinder(private val msisdn: MSISDN) : Func1<List<Avatar>, Avatar?> {
        override fun call(avatars: List<Avatar>): Avatar? {
            // Returns the first avatar whose msisdn equals the number's string form, or null when
            // none matches.
            return avatars.firstOrNull { it.msisdn == msisdn.toString() }
        }
    }

}
