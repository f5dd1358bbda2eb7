package obfuscated

/**
 * Text helpers.
 */
object StringUtils {

    /** Whether all of [text] matches the regular expression [pattern]. */
    fun matches(text: String, pattern: String): Boolean = Regex(pattern).matches(text)
}
