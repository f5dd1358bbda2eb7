package obfuscated

/**
 * Text helpers.
 */
object StringUtils {

    /** Whether [text] holds a match of the regular expression [pattern] (e.g. a path in a URL). */
    fun matches(text: String, pattern: String): Boolean = Regex(pattern).containsMatchIn(text)
}
