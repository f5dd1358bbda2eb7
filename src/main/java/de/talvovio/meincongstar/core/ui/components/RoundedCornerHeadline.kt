/*
 * Draws a Text with a separate rounded rectangle behind each laid-out line. The onTextLayout
 * callback stores the TextLayoutResult in remembered state, and the drawBehind block reads each
 * line's left, right, top and bottom from it to place the rectangles. Before the first layout that
 * state is null, so no background is drawn. The line height is enlarged and centred so that each
 * rectangle can be shrunk vertically and still leave a visible gap between lines.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import obfuscated.FairTheme

/**
 * Displays text as a headline with a rounded background behind each line.
 */
@Composable
fun RoundedCornerHeadline(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle,
    backgroundColor: Color,
    maxLines: Int = 3,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    textAlign: TextAlign? = null,
) {
    // Because this is Compose state, each new layout reported by onTextLayout invalidates
    // drawBehind, so the backgrounds follow reflowed text.
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    val lineHeightStyle = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.None,
    )
    // The padding is a quarter of the font size, so 16.sp gives 4.dp. The text is inset by this
    // amount, and each rectangle is widened by the same amount in pixels, so the background
    // reaches into the padding on both sides.
    val horizontalPadding = with(LocalDensity.current) { (style.fontSize * 0.25f).toDp() }
    val horizontalPaddingPx = with(LocalDensity.current) { horizontalPadding.toPx() }

    // A 20.sp line height becomes 26.2.sp. Trim.None keeps the extra space above the first line
    // and below the last, so every line is centred the same way within its rectangle.
    val textStyle = style.copy(
        lineHeight = style.lineHeight * 1.31,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = lineHeightStyle,
    )
    val borderRadiusPx = with(LocalDensity.current) { 4.dp.toPx() }
    val gapBetweenLines = with(LocalDensity.current) { FairTheme.dimensions.smallSpacing.toPx() }

    Text(
        text = text,
        modifier = modifier
            .wrapContentWidth()
            .padding(horizontal = horizontalPadding)
            .drawBehind {
                // This is null until the first layout has run, so only the text is drawn on that
                // first pass.
                layoutResult?.let {
                    for (i in 0 until it.lineCount) {

                        // Widen each line's background sideways and keep a gap to the neighbouring lines
                        val lineLeft = it.getLineLeft(i) - horizontalPaddingPx
                        val lineRight = it.getLineRight(i) + horizontalPaddingPx
                        // The top moves down and the bottom moves up by the gap, so a line
                        // spanning 0 to 30 px with a gap of 4 px gets a rectangle from 4 to 26 px.
                        // Adjacent rectangles are therefore separated by twice the gap.
                        val lineTop = it.getLineTop(i) + gapBetweenLines
                        val lineBottom = it.getLineBottom(i) - gapBetweenLines

                        val lineStart = Offset(lineLeft, lineTop)
                        val lineSize = Size(lineRight - lineLeft, lineBottom - lineTop)

                        drawRoundRect(
                            color = backgroundColor,
                            topLeft = lineStart,
                            size = lineSize,
                            cornerRadius = CornerRadius(borderRadiusPx, borderRadiusPx)
                        )
                    }
                }
            },
        style = textStyle.copy(hyphens = Hyphens.Auto),
        onTextLayout = { layoutResult = it },
        maxLines = maxLines,
        overflow = overflow,
        textAlign = textAlign,
    )
}
