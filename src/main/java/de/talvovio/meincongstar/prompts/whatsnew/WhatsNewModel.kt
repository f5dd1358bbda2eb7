/*
 * Compares the version code stored when what is new was last shown with the installed one, in
 * shared preferences. The first call with nothing stored saves the current version and answers
 * false, so only a later update can raise the installed version above the stored one.
 */
package de.talvovio.meincongstar.prompts.whatsnew

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import de.talvovio.injection.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Decides when to show what is new: once after an update of the app. A fresh installation
 * shows nothing.
 */
@ApplicationScope
@Singleton
class WhatsNewModel @Inject constructor(private val context: Context) {

    private val preferences = context.getSharedPreferences("whats_new", Context.MODE_PRIVATE)

    private val currentVersion: Long
        get() = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    fun shouldShowWhatsNew(): Boolean {
        if (!preferences.contains(SHOWN_FOR_VERSION)) {
            markWhatsNewShown()
            return false
        }
        // E.g. stored 41 and installed 42 gives true until markWhatsNewShown stores 42.
        return preferences.getLong(SHOWN_FOR_VERSION, 0L) < currentVersion
    }

    fun markWhatsNewShown() = preferences.edit().putLong(SHOWN_FOR_VERSION, currentVersion).apply()

    companion object {
        private const val SHOWN_FOR_VERSION = "shown_for_version"
    }
}
