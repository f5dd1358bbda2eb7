/*
 * Holds the redirectURL string; @Keep stops code shrinking from removing or renaming it.
 */
package de.talvovio.meincongstar.core.util.mars

import androidx.annotation.Keep

@Keep
class GenerateWebTokenRequest(val redirectURL: String)
