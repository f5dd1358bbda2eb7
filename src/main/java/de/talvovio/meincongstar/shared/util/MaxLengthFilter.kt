package de.talvovio.meincongstar.shared.util

import android.text.InputFilter

/**
 * Keeps a text at most [maxLength] characters long.
 */
class MaxLengthFilter(maxLength: Int) : InputFilter.LengthFilter(maxLength)
