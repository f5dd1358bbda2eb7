/*
 * Builds values for HTTP headers: a user agent from the app config, the Android release and the
 * device maker and model, plus random hex identifiers. The user agent is put together in one
 * string builder, and capitalizeWords tidies the device part.
 */
package de.talvovio.meincongstar.core.util

import android.os.Build
import java.util.UUID
import kotlin.random.Random
import obfuscated.ConfigProvider as AppConfig

object HttpHeaderUtil {
    /**
     * Creates a user agent string that looks like this:
     * `name/version (Android 10; Samsung; Galaxy S6)`
     */
    fun buildUserAgent(forWidget: Boolean = false, extra: String? = null): String {
        // Widget requests add ".Widget" to the app name, so the two callers can be told apart in
        // one header format.
        val nameSegment = if (forWidget) {
            "${AppConfig.getConfig().appName}.Widget"
        } else {
            AppConfig.getConfig().appName
        }

        val versionSegment =
            AppConfig.getConfig().versionName

        val androidVersion = "Android ${Build.VERSION.RELEASE}"

        // A null extra adds nothing; otherwise it comes out as "; extra" just before the closing
        // parenthesis.
        val extraInfo = extra?.let { "; $it" } ?: ""

        return buildString {
            append(nameSegment)
            append("/")
            append(versionSegment)
            append(" (")
            append(androidVersion)
            append("; ")
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // The check is case-sensitive. If the model already begins with the maker, only the
            // capitalized model is written, so the brand is not repeated. Otherwise the maker is
            // capitalized but the model is left as is: maker "samsung" with model "SM-G920F" gives
            // "Samsung; SM-G920F".
            if (model.startsWith(manufacturer)) {
                append(capitalizeWords(model))
            } else {
                append(capitalizeWords(manufacturer))
                append("; ")
                append(model)
            }
            append(extraInfo)
            append(")")
        }
    }

    /**
     * Capitalizes the first letter of each word in a string.
     */
    private fun capitalizeWords(input: String): String {
        // A letter is uppercased only at the start or after whitespace, and other letters are kept
        // unchanged. Non-letters leave the flag set, so "1abc" becomes "1Abc".
        if (input.isEmpty()) return input

        val result = StringBuilder(input.length)
        var capitalizeNext = true

        for (char in input) {
            if (capitalizeNext && char.isLetter()) {
                result.append(char.uppercaseChar())
                capitalizeNext = false
            } else {
                if (char.isWhitespace()) {
                    capitalizeNext = true
                }
                result.append(char)
            }
        }

        return result.toString()
    }

    /**
     * Generates a random UUID without dashes.
     */
    fun generateUuid(): String {
        val uuid = UUID.randomUUID()
        // Removing the four dashes leaves 32 hex characters.
        return uuid.toString().replace("-", "")
    }

    /**
     * Generates a random span ID of 8 bytes as hex string.
     */
    fun generateRandomSpanId(): String {
        val bytes = ByteArray(8)
        Random.nextBytes(bytes)
        // "%02x" writes a Byte as its unsigned value, so negative bytes also give exactly two
        // lowercase digits, and the result is always 16 characters.
        return bytes.joinToString(separator = "", prefix = "", postfix = "") { byte ->
            "%02x".format(byte)
        }
    }
}
