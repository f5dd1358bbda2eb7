package obfuscated

import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * One paragraph of a bullet layout: its text (plain or HTML), style and modifier.
 */
data class ClientHtmlText(
    val text: String,
    val style: TextStyle,
    val modifier: Modifier = Modifier,
    val isHtml: Boolean = false,
)
