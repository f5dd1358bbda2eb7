package obfuscated

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity

/**
 * The user's push state: loaded at the start and after each login, and asked for anew by the push
 * opt-in.
 */
interface UserPushDataSource {

    fun loadState()

    /** Asks the user to allow notifications where the system needs that, then loads the state. */
    fun requestPushOptIn(deepLink: Uri?, activity: AppCompatActivity)
}
