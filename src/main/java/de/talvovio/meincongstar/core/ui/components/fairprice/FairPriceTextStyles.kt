package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.compose.ui.text.m
import obfuscated.AppTypography

/**
 * Every size uses the footnote style for the duration as well.
 */
sealed class FairPriceTextStyles(
    val integerTextStyle: m,
    open val fractionTextStyle: m,
    val currencyTextStyle: m,
    val footnoteTextStyle: m,
    val durationTextStyle: m
) {
    data object FairPriceTextStylesLarge : FairPriceTextStyles(
        AppTypography.styles.integerLarge,
        AppTypography.styles.fractionLarge,
        AppTypography.styles.currencyLarge,
        AppTypography.styles.footnoteLarge,
        AppTypography.styles.footnoteLarge
    )

    data class FairPriceTextStylesMedium(
        override val fractionTextStyle: m = AppTypography.styles.fractionMedium
    ) : FairPriceTextStyles(
        AppTypography.styles.integerMedium,
        fractionTextStyle,
        AppTypography.styles.currencyMedium,
        AppTypography.styles.footnoteMedium,
        AppTypography.styles.footnoteMedium
    )

    data object FairPriceTextStylesSmall : FairPriceTextStyles(
        AppTypography.styles.integerSmall,
        AppTypography.styles.fractionSmall,
        AppTypography.styles.currencySmall,
        AppTypography.styles.footnoteSmall,
        AppTypography.styles.footnoteSmall
    )
}
