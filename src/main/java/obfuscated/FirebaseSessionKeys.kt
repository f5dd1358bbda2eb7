/*
 * Derives the data and settings key names once, when the object is initialized, from the current
 * session name encoded as URL-safe Base64 without line breaks.
 */
package obfuscated

import android.util.Base64

internal object FirebaseSessionKeys {
    val dataKey: String
    val settingsKey: String

    init {
        // URL_SAFE avoids '+' and '/', and NO_WRAP keeps the encoded name on one line.
        val encodedName = Base64.encodeToString(
            SessionNameSource.currentName().toByteArray(),
            Base64.URL_SAFE or Base64.NO_WRAP
        )
        dataKey = "firebase_session_${encodedName}_data"
        settingsKey = "firebase_session_${encodedName}_settings"
    }
}
