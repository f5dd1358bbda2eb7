package de.talvovio.meincongstar.core.network.mars.recommend

import androidx.annotation.Keep

/**
 * The customer's code for recommending the carrier, with the text to share it.
 */
@Keep
data class RecommendationCodeDto(
    val code: String,
    val shareMessage: String? = null,
)
