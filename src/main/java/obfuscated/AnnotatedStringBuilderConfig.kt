package obfuscated

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.TextUnit

/**
 * How HTML text is drawn: bullets of list items, link colour and underline, a text colour over
 * the whole text, and whether links can be clicked and the text selected.
 */
data class AnnotatedStringBuilderConfig(
    val bulletColor: Color,
    val bulletSize: TextUnit,
    val bulletImage: ImageVector,
    val externalLinkImage: ImageVector,
    val linkColor: Color,
    val textColor: Color = Color.Unspecified,
    val underlineLinks: Boolean = false,
    val linksClickable: Boolean = true,
    val textSelectable: Boolean = false,
)
