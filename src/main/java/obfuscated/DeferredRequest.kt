/*
 * Carries the inputs of one deferred request: URI, channel id, optional contact id, trigger
 * context, locale, opt-in flag and app and SDK versions, with the SDK version defaulting to
 * UAirship.getVersion().
 */
package obfuscated

import android.net.Uri
import com.urbanairship.UAirship
import java.util.Locale

internal data class DeferredRequest(
    val uri: Uri,
    val channelId: String,
    val contactId: String? = null,
    val triggerContext: TriggerDetails?,
    val locale: Locale,
    val notificationOptIn: Boolean,
    val appVersionName: String,
    val sdkVersion: String = UAirship.getVersion(),
)
