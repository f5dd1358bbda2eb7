package obfuscated

/** The contract's code to recommend the carrier to a friend, with the text to share it. */
data class RecommendationCode(
    val code: String,
    val shareMessage: String?,
)
