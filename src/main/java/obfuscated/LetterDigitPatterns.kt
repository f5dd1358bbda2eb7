/*
 * Holds a regex matching each non-letter, non-digit character, plus a fixed name.
 */
package obfuscated

import kotlin.text.Regex

object LetterDigitPatterns {
    val nonAlphanumericRegex = Regex("[^\\p{L}\\p{Digit}]")
    val contextReceiverName = "\$context_receiver"
}
