package obfuscated

/**
 * Reads the directives of a comma separated header such as Cache-Control.
 */
object HeaderDirectives {

    /**
     * The value of [name] in [header] without quotes: "60" for max-age in "public, max-age=60";
     * "" for a directive without a value, null when the header lacks it.
     */
    fun directiveValue(name: String, header: String?): String? {
        header ?: return null
        return header.split(',')
            .map { it.trim() }
            .firstOrNull { it.substringBefore('=').trim().equals(name, ignoreCase = true) }
            ?.let { if ('=' in it) it.substringAfter('=').trim().trim('"') else "" }
    }
}
