package obfuscated

/** The colour tokens of [FairTheme] under the names the product change's screens use. */
object FairThemeColors {
    val palette get() = FairTheme.colors
    val colors get() = FairTheme.colors
}
