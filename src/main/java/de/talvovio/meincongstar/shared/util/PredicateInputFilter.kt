package de.talvovio.meincongstar.shared.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops the typed or pasted characters for which [predicate] is true.
 */
class PredicateInputFilter(private val predicate: (Char) -> Boolean) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        for (index in start until end) {
            if (!predicate(source[index])) {
                kept.append(source[index])
            }
        }
        // null accepts the input as it is
        return if (kept.length == end - start) null else kept
    }
}
