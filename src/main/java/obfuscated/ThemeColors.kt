/*
 * Exposes four Long theme colors, each read from a palette when an instance is created.
 */
package obfuscated

class ThemeColors {
    val primaryColor: Long = PrimaryPalette.colors.neutral100

    val secondaryColor: Long = PrimaryPalette.colors.magenta100

    val tertiaryColor: Long = PrimaryPalette.colors.neutral40

    val errorColor: Long = SignalPalette.colors.red100
}
