package de.talvovio.meincongstar.shared.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps only the characters a user name or password may hold: printable ASCII and the German
 * umlauts and sharp s. Other characters (emoji, control characters) are dropped as typed.
 */
class AllowedCharsFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val allowed = source.subSequence(start, end).filter { isAllowed(it) }
        return if (allowed.length == end - start) null else allowed
    }

    private fun isAllowed(char: Char): Boolean = char in ' '..'~' || char in "äöüÄÖÜß"
}
