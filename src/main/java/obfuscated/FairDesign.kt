package obfuscated

/** The design tokens under the names the product change's screens use: FairTheme's. */
object FairDesign {
    val typography get() = FairTheme.typography
    val dimensions get() = FairTheme.dimensions
}

/** The toolbar's colours: the standard one on the primary colour. */
object FairToolbarColors {
    class ToolbarColors(val background: androidx.compose.ui.graphics.Color)

    val standard = ToolbarColors(FairTheme.colors.primary80)
}
