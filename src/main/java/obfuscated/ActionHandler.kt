package obfuscated

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity

/**
 * A custom action that a deep link starts (`?action=customaction&type=TYPE`), such as the push and
 * the marketing opt-in the in-app messages offer.
 */
interface ActionHandler {

    /** The deep link's type parameter this handler answers. */
    val type: String

    fun handleDeepLink(deepLink: Uri?, activity: AppCompatActivity)
}
