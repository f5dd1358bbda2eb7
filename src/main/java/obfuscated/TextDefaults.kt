package obfuscated

import androidx.compose.ui.graphics.Color

/**
 * The text and background colours of the app's labels.
 */
object TextDefaults {

    class LabelColors(val text: Color, val background: Color)

    /** A promotion, e.g. a discount on a tariff. */
    val promotionLabel = LabelColors(text = FairTheme.colors.white, background = FairTheme.colors.primary)

    /** A product detail, e.g. the data volume of a tariff. */
    val specificationLabel = LabelColors(text = FairTheme.colors.msisdnText, background = FairTheme.colors.msisdnBackground)

    /** The mark of a partner card. */
    val partnerCardLabel = LabelColors(text = FairTheme.colors.white, background = FairTheme.colors.backgroundInverted)
}
