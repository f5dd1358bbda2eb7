/*
 * Holds the returned redirectURL; @Keep stops code shrinking from removing or renaming it.
 */
package de.talvovio.meincongstar.core.util.mars

import androidx.annotation.Keep

@Keep
class WebTokenDto(
    val redirectURL: String,
)
