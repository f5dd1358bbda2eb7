package obfuscated

/**
 * The bubble a promotion of a message is drawn in: a circle, with its tail at the lower left or
 * the lower right when one is set.
 */
data class PromotionShape(
    val alignTailLeft: Boolean = false,
    val alignTailRight: Boolean = false,
)
