package de.talvovio.meincongstar.shared.util

import android.text.TextUtils

object StringUtils {

    /** Equal texts, or both null */
    @JvmStatic
    fun isEqual(first: CharSequence?, second: CharSequence?): Boolean = TextUtils.equals(first, second)
}
