package obfuscated

import java.security.MessageDigest
import javax.inject.Inject

/**
 * Hashes personal values (customer id, phone number) before they leave the app, e.g. for tracking.
 */
class StringHasher @Inject constructor() {

    /** The SHA-256 digest of the UTF-8 text, as lowercase hex. */
    fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
