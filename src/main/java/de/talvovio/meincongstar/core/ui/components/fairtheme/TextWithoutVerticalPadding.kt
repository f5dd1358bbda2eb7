package de.talvovio.meincongstar.core.ui.components.fairtheme

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign

/**
 * Text as tall as its lines: the font's own top and bottom padding and the line height's space
 * above the first and below the last line are left out. A [contentDescription] is read instead of
 * the text (callers name it [accessibilityDescription] too).
 */
@Composable
fun TextWithoutVerticalPadding(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    contentDescription: String? = null,
    accessibilityDescription: String? = contentDescription,
) {
    Text(
        text = text,
        modifier = modifier.semantics {
            if (accessibilityDescription != null) this.contentDescription = accessibilityDescription
        },
        textAlign = textAlign,
        style = style.copy(
            platformStyle = PlatformTextStyle(includeFontPadding = false),
            lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both),
        ),
    )
}
