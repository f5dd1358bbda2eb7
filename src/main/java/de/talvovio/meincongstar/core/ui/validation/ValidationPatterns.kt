/*
 * Password and IBAN input rules: isValidPassword checks the length and the allowed characters for
 * each mode, and only non-legacy mode also needs three of four character classes from
 * hasEnoughCharacterClasses.
 */
package de.talvovio.meincongstar.core.ui.validation

import android.text.InputFilter
import java.util.regex.Pattern
import de.talvovio.meincongstar.shared.util.MaxLengthFilter
import de.talvovio.meincongstar.shared.util.PredicateInputFilter

object ValidationPatterns {

    /**
     * Each pattern is a zero-width lookahead, so find() succeeds if any position is followed by a
     * character of that class.
     */
    val digitPattern = Pattern.compile("(?=[0-9])")
    val lowercasePattern = Pattern.compile("(?=[a-z])")
    val uppercasePattern = Pattern.compile("(?=[A-Z])")
    val specialCharPattern = Pattern.compile("(?=([\\Q!@.:-_\"§${'$'}%&/()=?`´\\E ]))")

    fun hasEnoughCharacterClasses(s: String?): Boolean {
        if (s.isNullOrBlank()) {
            return false
        }

        // Scores one point per class present: "abcD1234" has lowercase, uppercase and digit, so it
        // scores 3 and passes.
        var score = 0
        if (digitPattern.matcher(s).find())
            score++

        if (lowercasePattern.matcher(s).find())
            score++

        if (uppercasePattern.matcher(s).find())
            score++

        if (specialCharPattern.matcher(s).find())
            score++

        return score >= 3
    }

    fun isValidPassword(s: String?, isLegacy: Boolean): Boolean {
        val passwordMinLength = if (isLegacy) {
            8
        } else {
            12
        }

        val passwordAcceptedPattern = if (isLegacy) {
            "^[a-zA-Z\\d\\Q°!\"§${'$'}%&/()=?\\\\`^{}´+~#<>|;:,._-²³@µüöäÜÖÄß'*\\E]*${'$'}"
        } else {
            "^[a-zA-Z0-9\\Q!@.:-_\"§${'$'}%&/()=?`´\\E]*${'$'}"
        }

        return if (isLegacy) {
            // "until 33" caps the length at 32, so legacy mode accepts 8 to 32 characters.
            s != null && s.length in passwordMinLength until 33 && s.matches(Regex(passwordAcceptedPattern))
        } else {
            // Non-legacy mode needs 12 to 32 characters, so "abcD1234" fails on length even though
            // it scores 3.
            s != null && s.length in passwordMinLength until 33 && s.matches(Regex(passwordAcceptedPattern)) && hasEnoughCharacterClasses(s)
        }
    }

    private val allowedCharRegex = Regex("[a-zA-Z0-9]| ")

    /**
     * Android applies these filters in array order, and AllCaps uppercases the text.
     */
    val IBAN_ALLOWED_CHARS_FILTER = arrayOf(
        // the predicate flags every character that is not a letter, digit or space
        PredicateInputFilter { !allowedCharRegex.matches(it.toString()) },
        MaxLengthFilter(34),
        // use uppercase characters
        InputFilter.AllCaps()
    )

    val ibanPattern = Pattern.compile("DE\\d{20}")
}
