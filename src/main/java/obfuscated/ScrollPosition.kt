package obfuscated

/**
 * A saved position of a scrolled list: the first visible item and how far it is scrolled.
 */
data class ScrollPosition(
    val index: Int = 0,
    val offset: Int = 0,
)
