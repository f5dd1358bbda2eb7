package obfuscated

import androidx.compose.ui.text.TextStyle

/**
 * The text style of a product card's bullet items.
 */
data class ProductCardConfig(
    val textStyle: TextStyle = FairTheme.typography.body,
)
