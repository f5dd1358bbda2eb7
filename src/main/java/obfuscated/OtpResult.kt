package obfuscated

import android.os.Bundle

/**
 * A one-time code the user entered and the backend accepted, handed back to the screen that asked
 * for it with the [customArguments] it passed along (null when it passed none).
 */
data class OtpResult(
    val code: String,
    val customArguments: Bundle?,
)
