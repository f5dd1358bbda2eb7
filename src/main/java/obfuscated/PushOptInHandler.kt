/*
 * An action handler of type "push_opt_in" that passes the deep link, which may be null, and the
 * activity straight to the push data source's opt-in request.
 */
package obfuscated

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import javax.inject.Inject

class PushOptInHandler @Inject constructor(
    private val userPushRepositoryProvider: UserPushDataSource
) : ActionHandler {

    override fun handleDeepLink(deepLink: Uri?, activity: AppCompatActivity) {
        userPushRepositoryProvider.requestPushOptIn(deepLink, activity)
    }

    override val type: String
        get() = "push_opt_in"
}
