package obfuscated

/**
 * Shared spacing used as the layout default.
 */
object LayoutDefaults {
    val DefaultSpacing = Dimension(4f)
}
