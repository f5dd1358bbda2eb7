package de.talvovio.meincongstar.core.util.mars

import androidx.annotation.Keep

@Keep
internal class WebTokenDto(
    val redirectURL: String,
)
