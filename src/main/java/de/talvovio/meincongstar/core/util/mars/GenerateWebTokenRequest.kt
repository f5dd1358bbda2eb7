package de.talvovio.meincongstar.core.util.mars

import androidx.annotation.Keep

@Keep
internal class GenerateWebTokenRequest(val redirectURL: String)
