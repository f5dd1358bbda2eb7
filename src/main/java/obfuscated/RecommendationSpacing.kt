/*
 * Supplies the recommendation screens' spacings by reading the theme's spacing tokens. Several
 * names share one token: medium backs mediumSpacing, verticalSpacing and defaultMargin, and
 * iconTextSpacing backs horizontalPadding and defaultHorizontalMargin.
 */
package obfuscated

import androidx.compose.ui.unit.Dp

// The spacings of the recommendation screens, taken from the theme's spacing tokens.

fun largeSpacing(): Dp = FairTheme.spacing.large
fun mediumSpacing(): Dp = FairTheme.spacing.medium
fun smallSpacing(): Dp = FairTheme.spacing.small
fun horizontalSpacing(): Dp = FairTheme.spacing.horizontalScreenPadding
fun verticalSpacing(): Dp = FairTheme.spacing.medium
fun itemSpacing(): Dp = FairTheme.spacing.itemSpacing
fun cardPadding(): Dp = FairTheme.spacing.cardPadding
fun bulletSpacing(): Dp = FairTheme.spacing.bulletSpacing
fun horizontalPadding(): Dp = FairTheme.spacing.iconTextSpacing
fun sectionSpacing(): Dp = FairTheme.spacing.sectionSpacing
fun defaultMargin(): Dp = FairTheme.spacing.medium
fun defaultHorizontalMargin(): Dp = FairTheme.spacing.iconTextSpacing
fun defaultVerticalMargin(): Dp = FairTheme.spacing.small
fun listItemVerticalMargin(): Dp = FairTheme.spacing.tiny
/**
 * Unlike the functions above, these three are properties read once, when the file's values are
 * first initialised, and they keep the value read at that time.
 */
val paddingDefault: Dp = FairTheme.spacing.contentPadding
val paddingMedium: Dp = FairTheme.spacing.paddingMedium
val paddingSmall: Dp = FairTheme.spacing.paddingSmall

/** [factor] times the medium spacing. */
fun scaledSpace(factor: Float): Dp = FairTheme.spacing.medium * factor
