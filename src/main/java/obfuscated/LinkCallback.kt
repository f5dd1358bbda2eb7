package obfuscated

/**
 * Told which link of a text was tapped (its position among the text's links).
 */
fun interface LinkCallback {
    fun onLinkClick(index: Int)
}
