/*
 * Groups the five text styles a fair price display needs into three sizes taken from the theme
 * typography. Large and Small are fixed singletons. Medium is a data class, so a caller can pass a
 * different fraction style and keep the other medium styles.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.compose.ui.text.TextStyle
import obfuscated.FairTheme

sealed class FairPriceTextStyles(
    val integerTextStyle: TextStyle,
    open val fractionTextStyle: TextStyle,
    val currencyTextStyle: TextStyle,
    val footnoteTextStyle: TextStyle,
    val durationTextStyle: TextStyle
) {
    /**
     * The duration reuses the footnote style, so at every size the two render identically.
     */
    data object FairPriceTextStylesLarge : FairPriceTextStyles(
        FairTheme.typography.integerLarge,
        FairTheme.typography.fractionLarge,
        FairTheme.typography.currencyLarge,
        FairTheme.typography.footnoteLarge,
        FairTheme.typography.footnoteLarge
    )

    /**
     * fractionTextStyle is overridden so the property returns this constructor value. The default
     * gives the plain medium set.
     */
    data class FairPriceTextStylesMedium(
        override val fractionTextStyle: TextStyle = FairTheme.typography.fractionMedium
    ) : FairPriceTextStyles(
        FairTheme.typography.integerMedium,
        fractionTextStyle,
        FairTheme.typography.currencyMedium,
        FairTheme.typography.footnoteMedium,
        FairTheme.typography.footnoteMedium
    )

    data object FairPriceTextStylesSmall : FairPriceTextStyles(
        FairTheme.typography.integerSmall,
        FairTheme.typography.fractionSmall,
        FairTheme.typography.currencySmall,
        FairTheme.typography.footnoteSmall,
        FairTheme.typography.footnoteSmall
    )
}
